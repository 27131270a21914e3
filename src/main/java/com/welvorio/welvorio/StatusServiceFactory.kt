/*
 * Creates the DeviceIdProvider singleton from the shared StorageManager that
 * PreferenceStoreFactory registers.
 */
package com.welvorio.welvorio

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StatusServiceFactory : Function2<Scope, DefinitionParameters, DeviceIdProvider> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = DeviceIdProvider(
      scope.get<StorageManager>()
  )
}
