/*
 * Runs Google Play one-time purchases and restores through a BillingProcessor, each exposed as a
 * cold Observable that emits one purchase token and completes, or fails. Every subscription
 * releases the processor held in the single shared field and builds a fresh one, whose
 * initialization callback then starts the purchase or reads the owned purchase. The hosting
 * Activity must pass its activity results to handleActivityResult, because the purchase outcome
 * reaches the handler only through the processor; dispose releases the processor when the owner is
 * done.
 */
package com.welvorio.welvorio

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.Constants
import com.anjlab.android.iab.v3.TransactionDetails
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.json.toError
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import timber.log.Timber

class BillingManager (private val context: Context, private val environment: AppConfig){

    /**
     * Shared by both streams; a new subscription to either replaces the processor of any earlier
     * one.
     */
    private var billingProcessor: BillingProcessor? = null

    /**
     * Returns false when no processor exists yet, so the caller can treat the result as not
     * handled.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        billingProcessor?.handleActivityResult(requestCode, resultCode, data) ?: false

    fun dispose() {
        billingProcessor?.release()
    }

    /**
     * Nothing happens until subscription; the token emitted is empty when the user cancels, so
     * callers must check for an empty string before using it.
     */
    fun purchaseProduct(productId: String, activity: Activity): Observable<String> = Observable.create(
        PurchaseOnSubscribe(activity, productId))

    private inner class PurchaseOnSubscribe(private val activity: Activity, private val productId: String): ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            billingProcessor?.release()

            // The environment's public key is passed as the processor's license key.
            billingProcessor = BillingProcessor.newBillingProcessor(context, environment.publicKey, object : BillingProcessor.IBillingHandler {
                override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                    // A null details object or a null token falls through to the empty check, so
                    // both end in the restore-hint error rather than a crash.
                    details?.purchaseInfo?.purchaseData?.purchaseToken.let { token ->
                        if (token.isNullOrEmpty()) {
                            emitter.onError(Throwable("Error occurred. Please try restoring purchase if payment went through"))
                        } else {
                            emitter.onNext(token)
                            emitter.onComplete()
                        }
                    }
                }

                override fun onPurchaseHistoryRestored() {
                    // noop
                }

                override fun onBillingError(errorCode: Int, error: Throwable?) {
                    Timber.d("errorCode selected $errorCode and error ${error?.localizedMessage()}")
                    when (errorCode) {
                        // Cancelling is not an error: the stream emits an empty token and
                        // completes.
                        Constants.BILLING_RESPONSE_RESULT_USER_CANCELED -> {
                            emitter.onNext("")
                            emitter.onComplete()
                        }
                        else -> {
                            // Other codes end the stream with the mapped message as the error.
                            buildErrorMessage(errorCode).let { message -> emitter.onError(message.toError()) }
                        }
                    }
                    // tryOnError: after the branch above the stream has already ended, and a second
                    // terminal event must not reach RxJava's global error handler.
                    error?.let { emitter.tryOnError(it) }
                }

                // Called once initialize has connected, so the purchase is launched here rather
                // than right after initialize.
                override fun onBillingInitialized() {
                    billingProcessor?.let { bp ->
                        if (bp.isOneTimePurchaseSupported()) {
                            bp.purchase(activity, productId)
                        } else {
                            emitter.onError(Throwable("Welvorio Pro is not supported on your device"))
                        }
                    }
                }
            })

            // Initialization is asynchronous; its callback drives the rest of the stream.
            billingProcessor?.initialize()
        }
    }

    /**
     * Cold stream like purchaseProduct: emits the token of an earlier purchase of productId that
     * Google still lists as owned, then completes; errors when there is none.
     */
    fun restoreProduct(productId: String): Observable<String> = Observable.create(
        RestoreOnSubscribe(productId))

    private inner class RestoreOnSubscribe(private val productId: String): ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            billingProcessor?.release()

            billingProcessor = BillingProcessor.newBillingProcessor(context, environment.publicKey, object : BillingProcessor.IBillingHandler {
                override fun onProductPurchased(productId: String, details: TransactionDetails?) {
                    // noop: no purchase flow is started here
                }

                override fun onPurchaseHistoryRestored() {
                    // noop
                }

                override fun onBillingError(errorCode: Int, error: Throwable?) {
                    // tryOnError keeps a billing error that arrives after the token was emitted
                    // from reaching RxJava's global error handler.
                    emitter.tryOnError(buildErrorMessage(errorCode).toError())
                }

                override fun onBillingInitialized() {
                    billingProcessor?.let { bp ->
                        bp.loadOwnedPurchasesFromGoogle()
                        val token = bp.getPurchaseTransactionDetails(productId)?.purchaseInfo?.purchaseData?.purchaseToken
                        if (token.isNullOrEmpty()) {
                            emitter.onError(Throwable("No purchase to restore was found for this Google account"))
                        } else {
                            emitter.onNext(token)
                            emitter.onComplete()
                        }
                    }
                }
            })

            billingProcessor?.initialize()
        }
    }

    /**
     * Maps a Play Billing response code to a message for the user; codes not listed, such as the
     * cancel code reaching the restore stream, fall to a generic retry message.
     */
    private fun buildErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            Constants.BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE -> {
                "Network connection is down"
            }
            Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE -> {
                "Billing API version is not supported for the type requested"
            }
            Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE -> {
                "Requested product is not available for purchase"
            }
            Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR -> {
                "Invalid arguments provided to the API. This error can also indicate that the application" +
                        "was not correctly signed or properly set up for In-app Billing in Google Play, or" +
                        "does not have the necessary permissions in its manifest"
            }
            Constants.BILLING_RESPONSE_RESULT_ERROR -> {
                "Fatal error during the API action"
            }
            Constants.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED -> {
                "Failure to purchase since item is already owned"
            }
            Constants.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED -> {
                "Failure to consume since item is not owned"
            }
            else -> {
                "Something went wrong, try again."
            }
        }
    }

    /**
     * Its toString gives the fixed key string under which a Google purchase token is named,
     * satisfying PurchaseTokenSource.
     */
    enum class PurchaseKey: PurchaseTokenSource {
        GOOGLE_PURCHASE_TOKEN;

        override fun toString(): String {
            return when (this) {
                GOOGLE_PURCHASE_TOKEN -> "com.welvorio.welvorio.google.in.app.purchase.token"
            }
        }
    }

}
