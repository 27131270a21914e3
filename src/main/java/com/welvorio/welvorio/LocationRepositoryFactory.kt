/*
 * Creates the ApiClient singleton from the Koin Android context. RemoteApi, built by
 * AccountRepositoryFactory, resolves this same instance.
 */
package com.welvorio.welvorio

import com.welvorio.welvorio.api.ApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object LocationRepositoryFactory : Function2<Scope, DefinitionParameters, ApiClient> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = ApiClient(scope.androidContext())
}
