package com.welvorio.welvorio

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * AppConfig needs only the Android context, and any passed parameters are ignored.
 */
object CoreSingletonFactory : Function2<Scope, DefinitionParameters, AppConfig> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = AppConfig(scope.androidContext())
}
