/*
 * Registers PreferenceStoreFactory so the container holds a single StorageManager instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object PreferenceStoreDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = PreferenceStoreFactory)
  }
}
