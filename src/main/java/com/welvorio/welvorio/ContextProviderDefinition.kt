/*
 * Registers ContextProviderFactory so the container holds a single BillingManager instance.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object ContextProviderDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = ContextProviderFactory)
  }
}
