package com.welvorio.welvorio.external.camera

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
import timber.log.Timber
import java.io.IOException

/**
 * Shows a [CameraSource]'s preview in a SurfaceView it owns. The camera is started once both a
 * start was asked for and the surface exists. Child views from the layout (the
 * [GraphicOverlay]) are laid out over the preview with the same bounds.
 */
class CameraSourcePreview(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    private val surfaceView = SurfaceView(context)
    private var startRequested = false
    private var surfaceAvailable = false
    private var cameraSource: CameraSource? = null
    private var overlay: GraphicOverlay<*>? = null

    init {
        surfaceView.holder.addCallback(SurfaceCallback())
        addView(surfaceView)
    }

    /**
     * Starts the camera now, or as soon as the surface is created. A previously started source
     * that is not this one is released first.
     */
    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay<*>?) {
        if (this.cameraSource !== cameraSource) {
            this.cameraSource?.release()
        }
        this.overlay = overlay
        this.cameraSource = cameraSource
        startRequested = true
        startIfReady()
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    @Throws(IOException::class)
    private fun startIfReady() {
        val source = cameraSource ?: return
        if (startRequested && surfaceAvailable) {
            source.start(surfaceView.holder)
            overlay?.let { overlay ->
                source.getPreviewSize()?.let { size ->
                    val min = Math.min(size.width, size.height)
                    val max = Math.max(size.width, size.height)
                    // In portrait the frames reach the detector turned, so width and height swap.
                    if (isPortraitMode()) {
                        overlay.setCameraInfo(min, max, source.getCameraFacing())
                    } else {
                        overlay.setCameraInfo(max, min, source.getCameraFacing())
                    }
                }
                overlay.clear()
            }
            startRequested = false
            requestLayout()
        }
    }

    private inner class SurfaceCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            surfaceAvailable = true
            try {
                startIfReady()
            } catch (e: IOException) {
                Timber.e(e)
            } catch (e: RuntimeException) {
                Timber.e(e)
            }
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceAvailable = false
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    }

    /**
     * Fits the preview's aspect ratio to this view's width (or height, when that is what limits),
     * so the picture is not stretched; every child gets the same bounds.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var previewWidth = 320
        var previewHeight = 240
        cameraSource?.getPreviewSize()?.let {
            previewWidth = it.width
            previewHeight = it.height
        }
        if (isPortraitMode()) {
            val tmp = previewWidth
            previewWidth = previewHeight
            previewHeight = tmp
        }

        val viewWidth = right - left
        val viewHeight = bottom - top
        var childWidth = viewWidth
        var childHeight = (viewWidth.toFloat() / previewWidth.toFloat() * previewHeight).toInt()
        if (childHeight > viewHeight) {
            childHeight = viewHeight
            childWidth = (viewHeight.toFloat() / previewHeight.toFloat() * previewWidth).toInt()
        }

        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY))
            getChildAt(i).layout(0, 0, childWidth, childHeight)
        }
    }

    private fun isPortraitMode() = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
