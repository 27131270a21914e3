/*
 * Registers ProfileControllerFactory so the container holds one ElektraController instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object ProfileControllerDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = ProfileControllerFactory)
  }
}
