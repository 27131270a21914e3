/*
 * Registers LocationServiceFactory so the container holds a single GoogleSignInHelper instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object LocationServiceDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = LocationServiceFactory)
  }
}
