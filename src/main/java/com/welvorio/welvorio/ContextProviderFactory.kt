/*
 * Creates the BillingManager singleton from the Koin Android context and the AppConfig that
 * CoreSingletonFactory builds. Definition parameters are ignored.
 */
package com.welvorio.welvorio

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ContextProviderFactory : Function2<Scope, DefinitionParameters, BillingManager> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = BillingManager(scope.androidContext(),
      scope.get<AppConfig>()
  )
}
