/*
 * Registers AnalyticsFactory so Koin keeps one AnalyticsTracker for the whole container.
 */
package com.welvorio.welvorio

import org.koin.core.module.Module

object AnalyticsDefinition : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    module.single(definition = AnalyticsFactory)
  }
}
