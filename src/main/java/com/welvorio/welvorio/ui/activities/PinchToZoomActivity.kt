/*
 * Shows one image, named by an intent extra, in a pinch-zoom view and loads it with Picasso only
 * while the network is reported as up. A network-state stream, filtered to changes and delivered
 * on the main thread, drives onInternetEnabled. That method swaps the no-network view in or out of
 * the parent layout and reloads the image each time connectivity returns. The back button closes
 * the screen with a fade.
 */
package com.welvorio.welvorio.ui.activities

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.jsibbold.zoomage.ZoomageView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.libs.BaseActivity
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PinchToZoomActivity : BaseActivity() {

    @BindView(R.id.activity_pinch_to_zoom_zoomageView)
    lateinit var imageView: ZoomageView

    @BindView(R.id.activity_pinch_to_zoom_parent_layout)
    lateinit var parentLayout: ConstraintLayout


    /**
     * Null when the intent has no extras or the key is absent.
     */
    private val pinchImageUrl: String?
        get() {
            intent?.extras?.let {
                return it.getString("com.welvorio.welvorio.solution.image.url.to.pinch.into")
            }

            return null
        }

    @SuppressLint("CheckResult")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_pinch_to_zoom)
        ButterKnife.bind(this)
        applyWhiteStatusBar()

        val internetStates = observeNetworkConnection()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()

        internetStates.subscribe { onInternetEnabled(it) }

        logOnCreate()
    }

    override fun applyWhiteStatusBar() {
        setStatusBar("#ffffff", true)
    }

    override fun onInternetEnabled(internetEnabled: Boolean) {
        if (internetEnabled) {
            removeNoNetworkViewFrom(parentLayout)
            val pinchUrl = pinchImageUrl

            // A missing or invalid URL leaves the view as it is, without even the placeholder.
            if (pinchUrl?.isValidUrl() == true) {
                Picasso.get().load(pinchUrl)
                    .placeholder(R.drawable.default_thumb)
                    .into(imageView)
            }
        } else {
            addNoNetworkViewTo(parentLayout)
        }
    }

    @OnClick(R.id.activity_pinch_to_zoom_backButton)
    internal fun onClickBackButton() {
        logOnBackPressed()
        finish()
        // Zero means no enter animation; the platform fade-out plays as this screen leaves.
        overridePendingTransition(0, android.R.anim.fade_out)
    }
}
