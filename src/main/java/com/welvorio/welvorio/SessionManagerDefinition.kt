/*
 * Registers SessionManagerFactory so the container holds a single AccountManager instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object SessionManagerDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = SessionManagerFactory)
  }
}
