/*
 * Registers AccountRepositoryFactory with a Koin module, so the container holds one shared
 * RemoteApi instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object AccountRepositoryDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = AccountRepositoryFactory)
  }
}
