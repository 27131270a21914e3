package com.welvorio.welvorio

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Asks for the user's US-privacy (CCPA) choice with a consent view made in code, stores the answer
 * and hands the consent map on to the screen that starts the ad SDKs.
 *
 * The view is shown once: when an answer is stored, showConsentDelayed hands on the stored map
 * instead. checkAndShowConsent (the settings screen's "do not sell my info") shows it again so the
 * choice can be changed. The map holds "ccpa_consent_string", the US privacy string: "1YNN" when
 * the user allows the sale of personal information, "1YYN" when the user opts out.
 */
class ConsentManager(private val storage: StorageManager) {
    private val handler = Handler(Looper.getMainLooper())
    private var consentView: View? = null

    private var onViewLoaded: ((View) -> Unit)? = null
    private var onViewDismissed: ((View) -> Unit)? = null
    private var onCcpa: ((String) -> Unit)? = null
    private var onConsentString: ((String) -> Unit)? = null
    private var onConsentMap: ((Map<String, Any>) -> Unit)? = null

    fun setOnViewLoadedCallback(callback: (View) -> Unit) {
        onViewLoaded = callback
    }

    fun setOnViewDismissedCallback(callback: (View) -> Unit) {
        onViewDismissed = callback
    }

    fun setOnCcpaCallback(callback: (String) -> Unit) {
        onCcpa = callback
    }

    fun setOnConsentStringCallback(callback: (String) -> Unit) {
        onConsentString = callback
    }

    fun setOnConsentMapCallback(callback: (Map<String, Any>) -> Unit) {
        onConsentMap = callback
    }

    /**
     * Runs after a delay, so the screen sets its callbacks first (HomeActivity calls this before
     * setting them).
     */
    fun showConsentDelayed(activity: Activity) {
        handler.postDelayed({
            if (storage.userConsentCollected() == true) {
                @Suppress("UNCHECKED_CAST")
                onConsentMap?.invoke((storage.userConsent() ?: emptyMap<String, Any>()) as Map<String, Any>)
            } else {
                show(activity)
            }
        }, SHOW_DELAY_MILLIS)
    }

    /**
     * Shows the view unless it is already showing.
     */
    fun checkAndShowConsent(activity: Activity) {
        if (consentView == null) show(activity)
    }

    private fun show(activity: Activity) {
        val view = buildView(activity)
        consentView = view
        onViewLoaded?.invoke(view)
        onCcpa?.invoke(CCPA)
    }

    private fun answer(usPrivacyString: String) {
        val view = consentView ?: return
        consentView = null
        val consentMap = mapOf<String, Any>(CCPA_CONSENT_KEY to usPrivacyString)
        storage.insertUserConsent(consentMap)
        storage.insertUserConsentCollected(true)
        onViewDismissed?.invoke(view)
        onConsentString?.invoke(usPrivacyString)
        onConsentMap?.invoke(consentMap)
    }

    private fun buildView(activity: Activity): View {
        val padding = (24 * activity.resources.displayMetrics.density).toInt()
        return LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            // Keeps touches from reaching the screen underneath.
            isClickable = true
            addView(TextView(activity).apply {
                text = "Your privacy"
                textSize = 22f
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
            })
            addView(TextView(activity).apply {
                text = "We and our advertising partners use data such as your device's advertising ID " +
                    "and location to show ads. You can opt out of the sale of your personal information."
                textSize = 16f
                setTextColor(Color.DKGRAY)
                gravity = Gravity.CENTER
                setPadding(0, padding, 0, padding)
            })
            addView(Button(activity).apply {
                text = "Accept"
                setOnClickListener { answer(US_PRIVACY_OPTED_IN) }
            })
            addView(Button(activity).apply {
                text = "Do Not Sell My Info"
                setOnClickListener { answer(US_PRIVACY_OPTED_OUT) }
            })
        }
    }

    /**
     * These strings are the storage keys.
     */
    enum class ConsentKey : PurchaseTokenSource {
        CONSENT,
        CONSENTCOLLECTED;

        override fun toString(): String {
            return when (this) {
                CONSENT -> "com.welvorio.welvorio.user.consent"
                CONSENTCOLLECTED -> "com.welvorio.welvorio.user.consent.collected"
            }
        }
    }

    companion object {
        private const val SHOW_DELAY_MILLIS = 1000L
        private const val CCPA = "CCPA"
        private const val CCPA_CONSENT_KEY = "ccpa_consent_string"
        private const val US_PRIVACY_OPTED_IN = "1YNN"
        private const val US_PRIVACY_OPTED_OUT = "1YYN"
    }
}
