/*
 * Creates the StorageManager singleton from the Koin Android context. Several other factories
 * resolve this same instance with scope.get.
 */
package com.welvorio.welvorio

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PreferenceStoreFactory : Function2<Scope, DefinitionParameters, StorageManager> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = StorageManager(scope.androidContext())
}
