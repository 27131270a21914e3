/*
 * Creates the AccountManager singleton from the container's UserDao, BookDao, RemoteApi,
 * StorageManager and GoogleSignInHelper, plus the Facebook LoginManager singleton.
 */
package com.welvorio.welvorio

import com.facebook.login.LoginManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.UserDao
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SessionManagerFactory : Function2<Scope, DefinitionParameters, AccountManager> {
  /**
   * Arguments must follow AccountManager's constructor order, and each scope.get throws if its
   * type has no registration.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = AccountManager(
      scope.get<UserDao>(),
      scope.get<BookDao>(),
      scope.get<RemoteApi>(),
      scope.get<StorageManager>(),
      LoginManager.getInstance(),
      scope.get<GoogleSignInHelper>()
  )
}
