/*
 * Creates the RxLocation singleton from the Koin Android context. ElektraController, built by
 * ProfileControllerFactory, depends on this instance.
 */
package com.welvorio.welvorio

import com.patloew.rxlocation.RxLocation
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RxLocationFactory : Function2<Scope, DefinitionParameters, RxLocation> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = RxLocation(scope.androidContext())
}
