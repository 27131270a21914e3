/*
 * Builds the RemoteApi singleton from the container's ApiClient and AppConfig. Resolution fails if
 * either type has no registration in a loaded module.
 */
package com.welvorio.welvorio

import com.welvorio.welvorio.api.ApiClient
import com.welvorio.welvorio.api.RemoteApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AccountRepositoryFactory : Function2<Scope, DefinitionParameters, RemoteApi> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = RemoteApi(
      scope.get<ApiClient>(),
      scope.get<AppConfig>()
  )
}
