/*
 * Runs a barcode scanner screen built on the Play Services vision barcode detector and a camera
 * preview drawn over a graphic overlay. Each resume checks the camera permission, builds the
 * detector and camera source, and starts the preview; detections come back through
 * onBarcodeDetected. If the activity was started for a result, the barcode goes back to the
 * caller. Otherwise its raw value is handed to the view model with setIsbn, and the data and error
 * streams subscribed in onCreate either open the book screen or show an alert that restarts the
 * preview. The network stream sets internetEnabled, which gates the lookup, and onStart shows or
 * removes the banner ad depending on subscription status.
 */
package com.welvorio.welvorio.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.welvorio.adstack.SEAdView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.analytics.AttributeKey
import com.welvorio.welvorio.analytics.Category
import com.welvorio.welvorio.analytics.EventType
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.BookRequestViewModel
import com.welvorio.welvorio.external.camera.CameraSource
import com.welvorio.welvorio.external.camera.CameraSourcePreview
import com.welvorio.welvorio.external.camera.GraphicOverlay
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.libs.BaseActivity
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.scanner.barcode.BarcodeGraphic
import com.welvorio.welvorio.scanner.barcode.BarcodeTrackerFactory
import com.welvorio.welvorio.scanner.barcode.tracker.BarcodeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Acts as the BarcodeListener passed to BarcodeTrackerFactory, so every tracked barcode ends up in
 * onBarcodeDetected.
 */
class ScanActivity : BaseActivity(), BarcodeListener {

    /**
     * Assigned only in createCameraSource after the detector reports operational;
     * startCameraPreview reads it, so it must not run before that assignment, since reading an
     * unset lateinit throws.
     */
    private lateinit var mCameraSource: CameraSource
    /**
     * Stays false until the network stream first emits; while false, detected barcodes are not
     * looked up and only a no-internet error is posted.
     */
    private var internetEnabled: Boolean = false

    private val viewModel: BookRequestViewModel by viewModel()

    @BindView(R.id.activity_scan_ad_container)
    lateinit var adContainer: RelativeLayout

    @BindView(R.id.banner_ad_view)
    lateinit var bannerAdView: SEAdView

    @BindView(R.id.preview)
    lateinit var mPreview: CameraSourcePreview

    @BindView(R.id.graphicOverlay)
    lateinit var mGraphicOverlay: GraphicOverlay<BarcodeGraphic>

    @BindView(R.id.toolbar)
    override lateinit var toolbar: Toolbar

    /**
     * The processor is attached before the operational check, so detections flow to the tracker
     * factory as soon as the camera source feeds frames.
     */
    private fun createCameraSource() {
        val barcodeDetector = BarcodeDetector.Builder(this).build()
        val barcodeFactory = BarcodeTrackerFactory(mGraphicOverlay, this)
        barcodeDetector.setProcessor(MultiProcessor.Builder(barcodeFactory).build())

        // When the detector cannot run on this device, the user is sent to the Play Services
        // dialog and no camera source is assigned.
        if (!barcodeDetector.isOperational) {
            showGooglePlayServicesDialog()
            return
        }

        val builder = CameraSource.Builder(this, barcodeDetector)
            .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
            .setRequestedFps(30.0f)

        // Building alone shows nothing; the preview starts only once startCameraPreview has passed
        // its Play Services check.
        mCameraSource = builder.build()
        startCameraPreview()
    }

    /**
     * Runs on every resume, so a granted permission rebuilds a fresh detector and camera source
     * each time the screen comes back.
     */
    private fun checkCameraPermission() {
        val permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            createCameraSource()
        } else {
            // the result arrives in onRequestPermissionsResult with request code 1
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    /**
     * Both buttons finish the activity; the positive one first opens the Play Services store page.
     */
    private fun showGooglePlayServicesDialog() {
        AlertDialog.Builder(this, R.style.CustomAlertDialog)
            .setMessage(getString(R.string.SCAN_GOOGLE_PLAY_SERVICE_PROMPT))
            .setTitle(getString(R.string.SCAN_UPDATE_PROMPT))
            .setPositiveButton("Yes", { dialog, which ->
                openPlayStoreOrWeb()
                finish()
            })
            .setNegativeButton("No", { dialog, which -> finish() })
            .create()
            .show()
    }

    private fun openBookActivity(book: Book) {
        val intent = Intent(this, BookActivity::class.java)

        // The serialized book is passed under this fixed extra key, which the receiving screen has
        // to read with the same string.
        intent.putExtra("com.welvorio.welvorio.book.in.bundle.from.scan.activity", book.serialize())

        startActivity(intent)
    }

    /**
     * A null message falls back to the no-camera string. For example, a failed preview start calls
     * this with defaults, posting that string and finishing.
     */
    private fun showErrorAndMaybeFinish(message: String? = null, shouldFinish: Boolean = true) {
        if (message != null) viewModel.postError(message) else viewModel.postError(getString(R.string.SCAN_NO_CAMERA_PROMPT))
        if (shouldFinish) finish()
    }

    override fun setupViews() {
        setStatusBar("#222222", false)
        setupToolbar()
        setTitleWhite()
        setActionBarTitle("Scan Barcode")
        enableHomeAsUp()
    }

    /**
     * Only distinct values arrive here, so a lost connection posts the error once per change
     * rather than on every emission.
     */
    override fun onInternetEnabled(isConnected: Boolean) {
        internetEnabled = isConnected
        if (!isConnected) viewModel.postError(getString(R.string.NO_INTERNET_MESSAGE))
    }

    /**
     * Play Services availability is checked again here because this is also the retry path from
     * the error alert. Any exception from starting the preview posts the default error and closes
     * the screen.
     */
    private fun startCameraPreview() {
        val code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (code != ConnectionResult.SUCCESS) {
            showGooglePlayServicesDialog()
            return
        }

        try {
            mPreview.start(mCameraSource, mGraphicOverlay)
        } catch (e: Exception) {
            showErrorAndMaybeFinish()
        }

    }

    /**
     * The market scheme is tried first; when no installed app handles it, the
     * ActivityNotFoundException branch opens the same listing on the web.
     */
    private fun openPlayStoreOrWeb() {
        val appPackageName = "com.google.android.gms"
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        logOnBackPressed()
        finish()
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        ButterKnife.bind(this)

        setupViews()

        // distinctUntilChanged drops repeated identical connection states, so onInternetEnabled
        // sees only transitions.
        val internetObservable = observeNetworkConnection()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()

        internetObservable.subscribe(this::onInternetEnabled)

        // Each book that arrives is recorded in analytics, and the progress HUD shown in
        // onBarcodeDetected is hidden. The activity then opens the book screen and finishes, so
        // going back does not return to the scanner.
        viewModel.dataObservable
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { book ->
                analyticsTracker.setBookIsbn(book.isbn)
                analyticsTracker.addAction(analyticsTracker.createEvent(
                    Category.Scan,
                    EventType.Complete,
                    mapOf(
                        AttributeKey.BookIsbn to book.isbn,
                        AttributeKey.BookId to book.id,
                        AttributeKey.BookTitle to book.title,
                        AttributeKey.SubjectTitles to book.subjects.joinToString()
                    ),
                    pageView
                ))
                hideProgressHud()
                openBookActivity(book)
                finish()
            }

        viewModel.errorObservable
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { throwable ->
                Timber.e(throwable)
                // The NotFound event is logged only when the view model flags the lookup as not
                // found; other errors go straight to the alert.
                if (viewModel.getNotFound()) analyticsTracker.addAction(analyticsTracker.createEvent(
                    Category.Scan,
                    EventType.NotFound,
                    mapOf(AttributeKey.BookIsbn to viewModel.getIsbn()),
                    pageView)
                )
                hideProgressHud()
                // Dismissing the alert restarts the preview that onBarcodeDetected stopped,
                // letting the user scan again.
                showAlertDialog(viewModel.getTitle(), throwable.localizedMessage()) { this.startCameraPreview() }
            }

        analyticsLogger.setCurrentScreen("scan", this)
        logOnCreate()
    }

    override fun onDestroy() {
        logOnDestroy()
        // Releases the camera preview and ad view before the base class tears down the activity.
        mPreview.release()
        bannerAdView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The preview is stopped on every pause and started again through checkCameraPermission in
        // onResume.
        mPreview.stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Code 1 matches the request made in checkCameraPermission; results for any other code are
        // ignored here.
        if (requestCode != 1) return

        // An empty result array is treated as a denial, as well as an explicit refusal.
        if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showErrorAndMaybeFinish("Camera permission denied by user")
        } else {
            createCameraSource()
        }
    }

    override fun onResume() {
        super.onResume()
        checkCameraPermission()
    }

    @SuppressLint("CheckResult")
    override fun onStart() {
        super.onStart()
        logOnStart()

        // A new page view is created on every start, and the analytics events sent from the
        // onCreate subscribers attach to it.
        pageView = analyticsTracker.createPageView(ScreenName.Scan)
        analyticsTracker.addPageView(pageView)

        viewModel.getAccountManager().hasSubscription()
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { paidUser ->
                if (!paidUser) {
                    adContainer.visibility = View.VISIBLE
                    bannerAdView.setOnPageChange()
                } else {
                    adContainer.visibility = View.GONE
                    bannerAdView.destroy()
                }
            }
    }

    override fun onStop() {
        super.onStop()
        logOnStop()
        bannerAdView.destroy()
        // Clears the base class's disposables on each stop, in addition to the lifecycle-bound
        // subscriptions.
        disposables.dispose()
    }

    /**
     * Returning a barcode to a calling activity takes priority over the ISBN lookup, and a null
     * barcode is ignored entirely.
     */
    override fun onBarcodeDetected(barcode: Barcode?) {
        // Started for a result (the older Search_Barcode), the scanner hands the barcode back as
        // its BarcodeCaptureActivity did: "Barcode", with CommonStatusCodes.SUCCESS.
        if (barcode != null && callingActivity != null) {
            setResult(CommonStatusCodes.SUCCESS, Intent().putExtra("Barcode", barcode))
            finish()
            return
        }
        if (barcode != null) {
            val isbn = barcode.rawValue
            if (internetEnabled) {
                // The HUD and preview calls are posted to the UI thread because this callback may
                // arrive off the main thread. Stopping the preview keeps further frames from
                // producing more detections while the lookup runs.
                runOnUiThread {
                    showProgressHud()
                    mPreview.stop()
                }
                analyticsLogger.logMessage("ScanActivity onBarcodeDetected read that isbn: $isbn")
                // The raw barcode value is passed as the ISBN with no format check at this point.
                viewModel.setIsbn(isbn)
                val bundle = Bundle()
                bundle.putString("isbn", isbn)
                analyticsLogger.logEvent("scan_book", bundle)
            }

            // The flag is read again separately, so without a connection the barcode is dropped
            // and only the no-internet error is posted.
            if (!internetEnabled)
                viewModel.postError(getString(R.string.NO_INTERNET_MESSAGE))
        }
    }
}
