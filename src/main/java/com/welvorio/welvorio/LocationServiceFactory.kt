/*
 * Creates the GoogleSignInHelper singleton from the Koin Android context. AccountManager receives
 * this instance through SessionManagerFactory.
 */
package com.welvorio.welvorio

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LocationServiceFactory : Function2<Scope, DefinitionParameters, GoogleSignInHelper> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = GoogleSignInHelper(scope.androidContext())
}
