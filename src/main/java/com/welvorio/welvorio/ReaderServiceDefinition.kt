/*
 * Registers ReaderServiceFactory so the container holds a single ConsentManager instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object ReaderServiceDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = ReaderServiceFactory)
  }
}
