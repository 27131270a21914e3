package com.welvorio.welvorio.external.camera

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.vision.CameraSource as VisionCameraSource

/**
 * A view laid over the camera preview that draws one graphic per detected item. Item coordinates
 * come in the preview's image coordinates; each graphic maps them to view coordinates with
 * scaleX/scaleY/translateX/translateY, which use the preview size and facing set by
 * setCameraInfo. Graphics are added and removed from the detector's thread.
 */
open class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val lock = Any()
    private val graphics = LinkedHashSet<T>()
    private var previewWidth = 0
    private var previewHeight = 0
    private var widthScaleFactor = 1.0f
    private var heightScaleFactor = 1.0f
    private var facing = VisionCameraSource.CAMERA_FACING_BACK

    /**
     * One drawn item. draw() runs on the UI thread with the overlay's canvas.
     */
    abstract class Graphic(private val overlay: GraphicOverlay<*>) {

        abstract fun draw(canvas: Canvas)

        fun scaleX(horizontal: Float) = horizontal * overlay.widthScaleFactor

        fun scaleY(vertical: Float) = vertical * overlay.heightScaleFactor

        /** Mirrors the x coordinate for the front camera, whose preview is shown mirrored. */
        fun translateX(x: Float): Float =
            if (overlay.facing == VisionCameraSource.CAMERA_FACING_FRONT) overlay.width - scaleX(x) else scaleX(x)

        fun translateY(y: Float): Float = scaleY(y)

        fun postInvalidate() {
            overlay.postInvalidate()
        }
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(lock) { graphics.remove(graphic) }
        postInvalidate()
    }

    /**
     * The size of the images the detector sees and the camera facing; set by the preview once
     * the camera runs.
     */
    fun setCameraInfo(previewWidth: Int, previewHeight: Int, facing: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
            this.facing = facing
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                widthScaleFactor = width.toFloat() / previewWidth.toFloat()
                heightScaleFactor = height.toFloat() / previewHeight.toFloat()
            }
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
