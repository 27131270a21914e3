/*
 * Shared base for the app's screens: window and toolbar styling, a full-screen no-connection
 * overlay, connectivity polling, location permission requests, alert and progress dialogs, ad
 * session pausing and lifecycle log messages. The toolbar must be assigned before any toolbar
 * method runs. setupToolbar must come before the action-bar calls, which do nothing while
 * supportActionBar is null. The overlay is one lazily built view per activity: addNoNetworkViewTo
 * attaches it, constrainToParent pins it to the parent's edges, and removeNoNetworkViewFrom takes
 * it off again.
 */
package com.welvorio.welvorio.libs

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.kaopiz.kprogresshud.KProgressHUD
import com.welvorio.adstack.AdSdkSetup
import com.welvorio.welvorio.AnalyticsTracker
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.PageViewController
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.views.NetworkView
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject

@SuppressLint("Registered")
open class BaseActivity : RxAppCompatActivity() {

    /**
     * Subclasses must assign this, as BaseHostActivity does by binding it. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    open lateinit var toolbar: Toolbar
    protected var pageView: PageViewController? = null

    protected val disposables = CompositeDisposable()

    protected val analyticsTracker: ElektraController by inject()
    /**
     * Built on first use, so even isProgressHudShowing creates it. The user can cancel it with
     * back.
     */
    private val progressHud by lazy {
        KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
    }
    /**
     * One instance per activity. The zero-by-zero params mean match constraints, so the view takes
     * its size from the edge constraints set in constrainToParent.
     */
    val noNetworkView: NetworkView by lazy {
        var view = NetworkView(this)
        view.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        view.id = ViewIds.generateId()
        view
    }
    protected val analyticsLogger: AnalyticsTracker by inject()

    open fun addNoNetworkViewTo(layout: ConstraintLayout, toolbar: Toolbar? = null) {

        // Index 0 puts it first in child order, and elevation 10 raises it above siblings with
        // lower elevation. Adding it while it still has a parent throws IllegalStateException, so
        // pair each call with removeNoNetworkViewFrom.
        layout.addView(this.noNetworkView, 0)
        ViewCompat.setElevation(this.noNetworkView, 10f)
        toolbar?.visibility = View.INVISIBLE
        // Must run after addView, because the cloned ConstraintSet only holds children already in
        // the layout.
        this.constrainToParent(layout)
    }

    open fun removeNoNetworkViewFrom(layout: ConstraintLayout, toolbar: Toolbar? = null) {
        // The parent check makes repeated removals harmless. The toolbar is shown again either
        // way.
        if (this.noNetworkView.parent != null) {
            layout.removeView(this.noNetworkView)
        }
        toolbar?.visibility = View.VISIBLE
    }

    /**
     * The result reaches onRequestPermissionsResult under request code 123.
     */
    private fun requestLocationPermissions() { ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            123) }

    fun isLocationPermissionGranted() = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun checkLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestLocationPermissions()
        } else {
            requestLocationPermissions()
        }
    }

    private fun isNetworkConnected(): Boolean {
        val activeNetworkInfo = (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which counts as
        // disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    // Emits the current connectivity state every two seconds.
    fun observeNetworkConnection(): Observable<Boolean> {
        // The first tick comes at once. interval emits on the computation scheduler, so
        // subscribeOn does not move the check. Observe on the main thread before touching views.
        // The stream never completes and repeats unchanged values, so callers must dispose it.
        val observable = Observable.interval(0L, 2L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).flatMap {
            Observable.just(isNetworkConnected())
        }
        return observable
    }

    fun setActionBarTitle(title: String? = null) {
        supportActionBar?.title = title
    }

    fun applyDefaultStyle() {
        // Order matters: the toolbar becomes the action bar before its title colour and up button
        // are set.
        this.setStatusBar("#222222")
        this.setupToolbar()
        this.setTitleWhite()
        this.enableHomeAsUp()
    }

    fun constrainToParent(parentLayout: ConstraintLayout) {
        var constraintSet = ConstraintSet()
        constraintSet.clone(parentLayout)
        constraintSet.connect(this.noNetworkView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraintSet.connect(this.noNetworkView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        constraintSet.connect(this.noNetworkView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        constraintSet.connect(this.noNetworkView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraintSet.applyTo(parentLayout)
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a hex
     * value without the leading #. Below API 23 nothing changes.
     */
    fun setStatusBar(colorString: String, lightStatusBar: Boolean = false) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor(colorString)
            if (lightStatusBar) {
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    fun setupToolbar() {
        // Must run before enableHomeAsUp, setActionBarTitle and the other supportActionBar calls.
        // Those calls are null-safe and silently do nothing until an action bar exists.
        this.setSupportActionBar(this.toolbar)
    }

    fun enableHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    fun resetActionBar() {
        supportActionBar?.title = null
        supportActionBar?.hide()
    }

    fun clearActionBarTitle() {
        // Re-registers the toolbar first so supportActionBar is non-null and bound to it when the
        // title is cleared.
        this.setSupportActionBar(toolbar)
        supportActionBar?.title = null
    }

    override fun onBackPressed() {
        // The hook runs before super, while the activity has not started finishing.
        // onSupportNavigateUp also routes through here.
        onBackPressedHook()
        super.onBackPressed()
    }

    open fun onBackPressedHook() { }

    /**
     * Hooks that screens override: connectivity changes from observeNetworkConnection, view and
     * status bar setup.
     */
    open fun onInternetEnabled(connected: Boolean) { }

    open fun setupViews() { }

    open fun setupStatusBar() { }

    open fun applyWhiteStatusBar() { }

    /**
     * Inside subclasses this member takes precedence over the Activity extension of the same name.
     * Button, back and outside taps all dismiss the dialog and so fire onDismiss.
     */
    fun showAlertDialog(title: String, message: String, dismissText: String = "Dismiss", onDismiss: (() -> Unit)? = null) {
        val alertDialog = AlertDialog
            .Builder(this, R.style.CustomAlertDialog)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton(dismissText) { dialog: DialogInterface?, which: Int ->  }
            .create()

        alertDialog.setOnDismissListener { onDismiss?.invoke() }
        alertDialog.show()
    }

    /**
     * The isShowing guards make repeated show or hide calls no-ops.
     */
    fun showProgressHud() { if (!progressHud.isShowing) { progressHud.show() } }

    fun hideProgressHud() { if (progressHud.isShowing) { progressHud.dismiss() } }

    fun isProgressHudShowing() = progressHud.isShowing

    fun openHomeActivity(origin: Activity) {
        val options = ActivityOptionsCompat.makeCustomAnimation(origin, android.R.anim.fade_in, android.R.anim.fade_out)
        val bundle = options.toBundle()
        // origin supplies the intent's context and the fade animations, but the launch goes
        // through this activity.
        startActivity(Intent(origin, HomeActivity::class.java), bundle)
    }

    fun setTitleWhite() {
        toolbar.setTitleTextColor(Color.WHITE)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun attachBaseContext(newBase: Context?) {
        if (newBase == null) {
            super.attachBaseContext(newBase)
        } else {
            // Wrapping lets ViewPump intercept view inflation for this activity. A null base is
            // passed through unwrapped.
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
        }
    }

    fun detach(view: View?, onToParentLayout: ConstraintLayout, onRemoved: (() -> Unit)? = null) {
        view?.let {
            onToParentLayout.removeView(view)
            onRemoved?.invoke()
        }
    }

    fun layAsRoot(view: View?, onToParentLayout: ConstraintLayout, onAdded: (() -> Unit)? = null) {
        view?.let {
            // Replaces any existing id with a fresh one so the constraints below can target it.
            it.id = View.generateViewId()
            val params = ConstraintLayout.LayoutParams(0, 0)
            it.layoutParams = params

            onToParentLayout.addView(it, 0)
            ViewCompat.setElevation(it, 10f)
            // onAdded runs after the view is added but before its edge constraints are applied.
            onAdded?.invoke()

            var constraintSet = ConstraintSet()
            constraintSet.clone(onToParentLayout)
            constraintSet.connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
            constraintSet.connect(it.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
            constraintSet.connect(it.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
            constraintSet.connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
            constraintSet.applyTo(onToParentLayout)
        }
    }

    override fun onPause() {
        super.onPause()

        // Paired with resumeSession in onResume, so the ad session follows this activity's
        // foreground state.
        AdSdkSetup.pauseSession(this)
    }

    override fun onResume() {
        super.onResume()

        AdSdkSetup.resumeSession(this)
    }

    fun logOnCreate() {
        analyticsLogger.let {
            // The class name is that of the runtime subclass, so each screen logs under its own
            // name.
            it.logMessage("${this::class.java.simpleName} onCreate did load")
        }
    }

    fun logOnStart() {
        analyticsLogger.let {
            it.logMessage("${this::class.java.simpleName} onStart did load")
        }
    }

    fun logOnDestroy() {
        analyticsLogger.let {
            it.logMessage("${this::class.java.simpleName} onDestroy did load")
        }
    }

    fun logOnBackPressed() {
        analyticsLogger.let {
            it.logMessage("${this::class.java.simpleName} onBackPressed was pressed")
        }
    }

    fun logOnStop() {
        analyticsLogger.let {
            it.logMessage("${this::class.java.simpleName} onStop did load")
        }
    }

}
