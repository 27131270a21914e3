/*
 * Registers ContextHelperFactory so the container holds a single DeviceInfo instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object ContextHelperDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = ContextHelperFactory)
  }
}
