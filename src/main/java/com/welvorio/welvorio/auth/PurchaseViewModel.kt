package com.welvorio.welvorio.auth

import android.app.Activity
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.BillingManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.errors.toError
import com.welvorio.welvorio.models.PlanProduct
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Holds the purchase flow state and reports results through dataSubject, errorSubject and
 * purchaseSuccess.
 */
class PurchaseViewModel(
        private val accountManager: AccountManager,
        val apiClient: RemoteApi,
        val billingManager: BillingManager
) : AuthViewModel<Unit>() {
    /**
     * Set only by the init pipeline. Until that pipeline emits, a read returns false.
     */
    var hasUser: Boolean = false
        private set

    /**
     * Assigned in startPurchase before any token is pushed, because the token pipeline reads it
     * when building the purchase item.
     */
    private lateinit var planProduct: PlanProduct
    private var purchaseTokenSubject: BehaviorSubject<String> = BehaviorSubject.create()
    private var purchaseSuccessSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    val purchaseSuccess: Observable<Unit>
        get() = purchaseSuccessSubject

    init {
        val hasUserDisposable = Observable.O(30L, TimeUnit.MILLISECONDS)
            .g0(Schedulers.c())
            .E { accountManager.isLoggedIn }
            .u()
            .d0 {
                hasUser = it
            }

        val tokenDisposable = purchaseTokenSubject
            .g0(Schedulers.c())
            .E { pToken ->
                accountManager.saveResetPasswordData(pToken).R { pToken }
            }
            .E { pToken ->
                accountManager.jwtAuthorizationToken.R { Pair(pToken, it) }
            }
            .E { (pToken, jwt) ->
                val item = createPurchaseItem(pToken, planProduct)
                apiClient.checkSubscriptionActive(item, jwt)
            }
            .E { status ->
                accountManager.refreshUser().R { status }
            }
            .d0 {
                // A true status from the subscription check emits success. Any other status emits
                // an error, so the caller can retry.
                if (it) dataSubject.onNext(Unit) else errorSubject.onNext("Couldn't validate purchase with our servers, please try again later.".toError())
            }

        listOf(hasUserDisposable, tokenDisposable).forEach { disposables.b(it) }

    }

    fun startPurchase(product: PlanProduct, activity: Activity) {
        // Must be assigned before the purchase starts, so the token pipeline finds the plan when a
        // token arrives.
        planProduct = product

        product.subscriptionIdentifier?.let {
            val purchaseDisposable = billingManager
                .purchaseProduct(it, activity)
                .g0(Schedulers.c())
                .y {
                    // Billing failures go to errorSubject.
                    errorSubject.onNext(it)
                }
                .W { _: Throwable -> Observable.A<String>() }
                .d0 {
                    billingManager.dispose()
                    // An empty token signals success straight away without a server check. A
                    // non-empty token goes through server validation first.
                    if (it.isEmpty()) {
                        purchaseSuccessSubject.onNext(Unit)
                    } else {
                        purchaseTokenSubject.onNext(it)
                    }
                }
            disposables.b(purchaseDisposable)
        } ?: errorSubject.onNext("Product Identifier seems to be invalid, please try again later".toError())
    }

    override fun onReset() {
        // New subjects stop a BehaviorSubject from replaying its last token or success to a later
        // subscriber.
        purchaseTokenSubject = BehaviorSubject.create()
        purchaseSuccessSubject = BehaviorSubject.create()
        super.onReset()
    }
}
