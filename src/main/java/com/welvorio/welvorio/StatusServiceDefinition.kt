/*
 * Registers StatusServiceFactory so the container holds a single DeviceIdProvider instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object StatusServiceDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = StatusServiceFactory)
  }
}
