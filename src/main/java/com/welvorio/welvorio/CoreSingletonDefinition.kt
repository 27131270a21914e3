/*
 * Registers CoreSingletonFactory so one AppConfig instance is shared across the container.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object CoreSingletonDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = CoreSingletonFactory)
  }
}
