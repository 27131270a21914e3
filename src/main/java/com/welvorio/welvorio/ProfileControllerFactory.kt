/*
 * Creates the ElektraController singleton from RemoteApi, StorageManager, DeviceInfo, RxLocation
 * and AppConfig, each resolved by scope.get on first use. If any of these types has no
 * registration, creation fails.
 */
package com.welvorio.welvorio

import com.patloew.rxlocation.RxLocation
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.api.RemoteApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProfileControllerFactory : Function2<Scope, DefinitionParameters, ElektraController> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = ElektraController(
      scope.get<RemoteApi>(),
      scope.get<StorageManager>(),
      scope.get<DeviceInfo>(),
      scope.get<RxLocation>(),
      scope.get<AppConfig>()
  )
}
