/*
 * Creates the ConsentManager singleton from the shared StorageManager that PreferenceStoreFactory
 * registers.
 */
package com.welvorio.welvorio

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ReaderServiceFactory : Function2<Scope, DefinitionParameters, ConsentManager> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = ConsentManager(
      scope.get<StorageManager>()
  )
}
