/*
 * Registers RxLocationFactory so the container holds a single RxLocation instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object RxLocationDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = RxLocationFactory)
  }
}
