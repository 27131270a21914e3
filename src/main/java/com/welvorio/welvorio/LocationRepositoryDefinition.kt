/*
 * Registers LocationRepositoryFactory so the container holds a single ApiClient instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object LocationRepositoryDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = LocationRepositoryFactory)
  }
}
