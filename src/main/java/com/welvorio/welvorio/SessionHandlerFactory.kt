/*
 * Creates the ViewCountPresenter singleton from the AccountManager instance that
 * SessionManagerFactory builds.
 */
package com.welvorio.welvorio

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SessionHandlerFactory : Function2<Scope, DefinitionParameters, ViewCountPresenter> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = ViewCountPresenter(
      scope.get<AccountManager>()
  )
}
