package com.welvorio.welvorio.ui.activities

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.kaopiz.kprogresshud.KProgressHUD
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.PageViewController
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.paywall.WebPageView
import com.welvorio.welvorio.webview.WebViewCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Hosts the web payment page. It returns RESULT_OK after a subscription and a user refresh, and
 * RESULT_CANCELED when the page closes.
 */
class CollegePremiumPurchaseActivity : AppCompatActivity(), WebViewCallback {
  private val accountService: AccountManager by inject()
  private val appConfig: AppConfig by inject()
  private val disposables = CompositeDisposable()
  private val progressHud by lazy {
    KProgressHUD.create(this)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCancellable(true)
        .setAnimationSpeed(2)
        .setDimAmount(0.5f)
  }
  private var pageView: PageViewController? = null
  private lateinit var contentView: WebPageView
  private val analyticsTracker: ElektraController by inject()

  override fun onClose() {
    setResult(Activity.RESULT_CANCELED)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initContentView()
    loadPaymentPage()
  }

  override fun onDestroy() {
    // Disposing cancels a token fetch or user refresh that is still pending, so its callback never
    // runs on a finished activity.
    disposables.dispose()
    super.onDestroy()
  }

  override fun onStart() {
    super.onStart()
    // A new page view is made on every start, and trackCompletingPurchase attaches its event to the
    // latest one.
    pageView = analyticsTracker.createPageView(ScreenName.UpgradeToWeb)
    analyticsTracker.addPageView(pageView)
  }

  override fun onSubscribed() {
    // JsBridge calls this on the WebView's JavaBridge thread; the HUD is a dialog, so it is shown
    // on the main thread.
    runOnUiThread { progressHud.show() }
    // The bus post, the result and finish all wait for refreshUser to emit; a failed refresh still
    // reports the purchase. If it never emits, the HUD stays up and the activity stays open.
    val disposable = accountService.refreshUser()
        .onErrorReturnItem(Unit)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
          EventBus.getDefault().post(mapOf(
              "com.welvorio.welvorio.should.reload.viewpager.bus.event" to true,
              "com.welvorio.welvorio.reload.book.state.bus.event" to true))
          trackCompletingPurchase()
          progressHud.dismiss()
          setResult(Activity.RESULT_OK)
          finish()
        }
    disposables.add(disposable)
  }

  private fun buildPaymentUrl(token: String): String {
    // If the extra is missing, plan is null and appears in the URL as the text "null".
    val plan = intent.extras?.getString("com.welvorio.welvorio.college.purchase.plan.type.key")
    // Example: a plan of P and a token of T give
    // "<site>/payment/college-plus-mobile/?plan=P&origin=android&access_token=T".
    return "${appConfig.getWebsiteUrl()}/payment/college-plus-mobile/" +
        "?plan=$plan&origin=android&access_token=$token"
  }

  private fun trackCompletingPurchase() {
    val event = analyticsTracker.createEvent(Category.CompletingPurchase, EventType.Complete, mapOf(), pageView)
    analyticsTracker.addAction(event)
  }

  private fun initContentView() {
    contentView = WebPageView(this)
    setContentView(contentView)
  }

  private fun loadPaymentPage() {
    val disposable = accountService.getJwtAuthorizationToken()
        .subscribeOn(Schedulers.io())
        // The token carries a "JWT " scheme prefix that the payment page does not expect
        .map { token -> token.removePrefix("JWT ") }
        .map(Function { buildPaymentUrl(it) })
        .observeOn(AndroidSchedulers.mainThread())
        // Without a token there is no page to load: the screen closes as cancelled.
        .subscribe({ url ->
          contentView.loadUrl(url)
        }, { onClose() })
    disposables.add(disposable)
  }
}
