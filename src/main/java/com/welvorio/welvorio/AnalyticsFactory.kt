/*
 * Builds the AnalyticsTracker singleton from the Firebase Analytics instance for Koin's Android
 * context and from the Crashlytics instance.
 */
package com.welvorio.welvorio

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object AnalyticsFactory : Function2<Scope, DefinitionParameters, AnalyticsTracker> {
  /**
   * androidContext() throws unless an Android context was supplied when Koin started.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters) = AnalyticsTracker(FirebaseAnalytics.getInstance(scope.androidContext()),
      FirebaseCrashlytics.getInstance()
  )
}
