/*
 * Registers SessionHandlerFactory so the container holds a single ViewCountPresenter instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object SessionHandlerDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = SessionHandlerFactory)
  }
}
