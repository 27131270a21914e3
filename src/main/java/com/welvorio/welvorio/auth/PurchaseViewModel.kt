/*
 * Runs a subscription purchase and then checks it with the server. startPurchase starts billing
 * for the chosen plan, and each returned token enters purchaseTokenSubject. From there a chain in
 * init calls saveResetPasswordData, fetches a JWT, asks the server whether the subscription is
 * active and refreshes the user, ending on dataSubject or errorSubject. An empty token skips all
 * of this and fires purchaseSuccess directly. A separate 30 ms poll keeps hasUser current.
 */
package com.welvorio.welvorio.auth

import android.app.Activity
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.BillingManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.models.PlanProduct
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class PurchaseViewModel(
        private val accountManager: AccountManager,
        val apiClient: RemoteApi,
        val billingManager: BillingManager
) : AuthViewModel<Unit>() {
    /**
     * Only the polling pipeline in init writes this, and only when the login state changes.
     */
    var hasUser: Boolean = false
        private set

    /**
     * lateinit, so the token chain reads it safely only after startPurchase has assigned it; an
     * earlier read throws UninitializedPropertyAccessException.
     */
    private lateinit var planProduct: PlanProduct
    private var purchaseTokenSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private var purchaseSuccessSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    val purchaseSuccess: Observable<Unit>
        get() = purchaseSuccessSubject

    init {
        // Each 30 ms tick queries isLoggedIn again. distinctUntilChanged passes only changes, so
        // ticks returning false, false, true assign hasUser just twice.
        val hasUserDisposable = Observable.interval(30L, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .flatMap { accountManager.isLoggedIn() }
            .distinctUntilChanged()
            .subscribe {
                hasUser = it
            }

        // Each flatMap passes the purchase token forward alongside the new result, so the last
        // step can still build the PurchaseItem.
        val tokenDisposable = purchaseTokenSubject
            .subscribeOn(Schedulers.io())
            .flatMap { pToken ->
                accountManager.saveResetPasswordData(pToken).map { pToken }
            }
            .flatMap { pToken ->
                accountManager.getJwtAuthorizationToken().map { Pair(pToken, it) }
            }
            .flatMap { (pToken, jwt) ->
                val item = createPurchaseItem(pToken, planProduct)
                // planProduct is read when the token arrives, so it holds the product set by the
                // latest startPurchase.
                apiClient.checkSubscriptionActive(item, jwt)
            }
            .flatMap { status ->
                accountManager.refreshUser().map { status }
            }
            .subscribe {
                // The status passes through refreshUser unchanged, so the user is refreshed
                // whether or not the server confirmed the purchase.
                if (it) dataSubject.onNext(Unit) else errorSubject.onNext("Couldn't validate purchase with our servers, please try again later.".toError())
            }

        listOf(hasUserDisposable, tokenDisposable).forEach { subjectDisposables.add(it) }

    }

    /**
     * Without a subscriptionIdentifier no billing flow starts and only an error is emitted.
     */
    fun startPurchase(product: PlanProduct, activity: Activity) {
        planProduct = product

        product.subscriptionIdentifier?.let {
            val purchaseDisposable = billingManager
                .purchaseProduct(it, activity)
                .subscribeOn(Schedulers.io())
                .doOnError {
                    // The error is reported here and then swallowed by onErrorResumeNext, so the
                    // stream completes instead of failing.
                    errorSubject.onNext(it)
                }
                .onErrorResumeNext { _: Throwable -> Observable.empty<String>() }
                .subscribe {
                    billingManager.dispose()
                    // An empty token signals success without a server check; a non-empty one feeds
                    // the validation chain in init.
                    if (it.isEmpty()) {
                        purchaseSuccessSubject.onNext(Unit)
                    } else {
                        purchaseTokenSubject.onNext(it)
                    }
                }
            subjectDisposables.add(purchaseDisposable)
        } ?: errorSubject.onNext("Product Identifier seems to be invalid, please try again later".toError())
    }

    /**
     * Fresh subjects drop the last token and success signal, since a BehaviorSubject replays its
     * latest value to new subscribers.
     */
    override fun onReset() {
        purchaseTokenSubject = BehaviorSubject.create()
        purchaseSuccessSubject = BehaviorSubject.create()
        super.onReset()
    }
}
