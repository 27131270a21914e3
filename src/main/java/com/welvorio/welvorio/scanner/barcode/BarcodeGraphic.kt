/*
 * Holds the latest barcode for one tracker and draws its box and value. updateItem runs on the
 * detector thread and draw runs on the UI thread, so the barcode is volatile.
 */
package com.welvorio.welvorio.scanner.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.android.gms.vision.barcode.Barcode
import com.welvorio.welvorio.external.camera.GraphicOverlay

/**
 * Draws a frame around one tracked barcode in the overlay, with its value under it.
 */
class BarcodeGraphic(overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {

    var id = 0

    /**
     * Volatile so that a barcode set on the detector thread is visible to draw on the UI thread.
     */
    @Volatile
    var barcode: Barcode? = null
        private set

    private val rectPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4.0f
    }

    private val textPaint = Paint().apply {
        color = Color.GREEN
        textSize = 36.0f
    }

    /** Takes the latest position of the barcode and redraws. */
    fun updateItem(barcode: Barcode) {
        this.barcode = barcode
        postInvalidate()
    }

    override fun draw(canvas: Canvas) {
        // Read once into a local, so a concurrent update cannot mix two barcodes within one draw.
        val barcode = barcode ?: return

        val box = barcode.boundingBox
        val rect = RectF(translateX(box.left.toFloat()), translateY(box.top.toFloat()),
            translateX(box.right.toFloat()), translateY(box.bottom.toFloat()))
        // For the front camera translateX mirrors, so left can end up past right: on a 400-wide
        // view at scale 1, left 10 becomes 390 and right 50 becomes 350. sort() restores the
        // order.
        rect.sort()
        canvas.drawRect(rect, rectPaint)
        barcode.rawValue?.let { canvas.drawText(it, rect.left, rect.bottom + textPaint.textSize, textPaint) }
    }
}
