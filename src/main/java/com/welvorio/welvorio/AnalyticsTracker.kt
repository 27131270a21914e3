/*
 * Forwards app events and screen names to Firebase Analytics, and free-text log lines and the user
 * id to Crashlytics, so callers reach both services through one injected object.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvorio.welvorio.models.User

class AnalyticsTracker(private val analytics: FirebaseAnalytics,
                       private val crashlytics: FirebaseCrashlytics) {

    fun logEvent(eventName: String, params: Bundle? = null) {
        analytics.logEvent(eventName, params)
    }

    fun logMessage(message: String) = crashlytics.log(message)

    fun setCurrentScreen(screenName: String, forActivity: Activity) =
        analytics.setCurrentScreen(forActivity, screenName, null)

    /**
     * Crashlytics takes a string id, so the user's id is converted with toString.
     */
    fun setUser(user: User) = crashlytics.setUserId(user.id.toString())
}
