/*
 * Timber tree that forwards every priority except verbose, debug and info to Crashlytics. Each
 * call sets priority, tag (empty when null) and message as custom keys. It then records the
 * throwable, or a new Exception wrapping the message when none is given.
 */
package com.welvorio.welvorio.libs

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {
    private val priorityKey = "priority"
    private val tagKey = "tag"
    private val messageKey = "message"

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority != Log.VERBOSE && priority != Log.DEBUG && priority != Log.INFO) {

            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey(priorityKey, priority)
            crashlytics.setCustomKey(tagKey, tag ?: "")
            crashlytics.setCustomKey(messageKey, message)
            crashlytics.recordException(t ?: Exception(message))
        }
    }
}
