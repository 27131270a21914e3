package com.welvorio.welvorio.viewmodels

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.BillingManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.auth.createPurchaseItem
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.models.PlanProduct
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

/**
 * State of the legacy "Pro" screen, on top of BillingManager. Pro is never granted here: a bought
 * or restored token is checked by the server like any purchase, and the user record refreshed from
 * the server stays the only source of the Pro flag.
 */
class RemoveAdsViewModel(
        private val context: Context,
        private val accountManager: AccountManager,
        private val apiClient: RemoteApi,
        private val billingManager: BillingManager
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val successSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val failSubject: PublishSubject<Throwable> = PublishSubject.create()
    private var loggedIn = false
    private var purchasing = false

    /**
     * Emits true after a buy and false after a restore, once the server accepted the token.
     */
    val rxBuyProSuccessEvent: Observable<Boolean>
        get() = successSubject

    /**
     * Billing errors, a cancelled buy and a token the server rejects all arrive here.
     */
    val rxBuyProFailEvent: Observable<Throwable>
        get() = failSubject

    init {
        // The stored user is re-read every second, so a login on another screen is seen here.
        disposables.add(Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .flatMap { accountManager.isLoggedIn().onErrorReturnItem(false) }
                .subscribe { loggedIn = it })
    }

    fun isLoggedIn(): Boolean = loggedIn

    fun isPurchasing(): Boolean = purchasing

    /**
     * Its handleActivityResult returns false when no purchase is running.
     */
    fun getBillingHelper(): BillingManager = billingManager

    fun buyPro(activity: Activity) {
        validate(billingManager.purchaseProduct(PRO_PRODUCT_ID, activity), true)
    }

    fun restorePurchase() {
        validate(billingManager.restoreProduct(PRO_PRODUCT_ID), false)
    }

    fun showToastMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun validate(tokens: Observable<String>, isBuying: Boolean) {
        purchasing = true
        val disposable = tokens
                .subscribeOn(Schedulers.io())
                .flatMap { token ->
                    // BillingManager answers a cancelled buy with an empty token.
                    if (token.isEmpty()) Observable.error("The purchase was cancelled".toError())
                    else accountManager.saveResetPasswordData(token).map { token }
                }
                .flatMap { token ->
                    accountManager.getJwtAuthorizationToken().map { Pair(token, it) }
                }
                .flatMap { (token, jwt) ->
                    apiClient.checkSubscriptionActive(createPurchaseItem(token, proProduct), jwt)
                }
                .flatMap { active ->
                    // refreshUser ends empty when the user fetch fails; the server's answer still
                    // decides the result.
                    accountManager.refreshUser().last(Unit).toObservable().map { active }
                }
                .subscribe({ active ->
                    purchasing = false
                    if (active) successSubject.onNext(isBuying)
                    else failSubject.onNext("Couldn't validate purchase with our servers, please try again later.".toError())
                }, {
                    purchasing = false
                    failSubject.onNext(it)
                })
        disposables.add(disposable)
    }

    override fun onCleared() {
        disposables.dispose()
        billingManager.dispose()
        super.onCleared()
    }

    companion object {
        const val PRO_PRODUCT_ID = "com.welvorio.welvorio.pro"

        /**
         * Only the store id reaches the server (PlanProduct.toJson); Pro is the legacy high school
         * plan.
         */
        private val proProduct = PlanProduct("Pro", 0f, "one time", PRO_PRODUCT_ID, "pro")
    }
}
