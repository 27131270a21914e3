/*
 * Creates the DeviceInfo singleton from the Android context Koin was started with and ignores any
 * definition parameters.
 */
package com.welvorio.welvorio

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ContextHelperFactory : Function2<Scope, DefinitionParameters, DeviceInfo> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = DeviceInfo(scope.androidContext())
}
