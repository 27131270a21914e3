package com.welvorio.welvorio.scanner.barcode

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.welvorio.welvorio.external.camera.GraphicOverlay
import com.welvorio.welvorio.scanner.barcode.tracker.BarcodeListener
import com.google.android.gms.vision.barcode.Barcode

/**
 * Makes one tracker per barcode the detector finds. Each tracker draws its barcode in the overlay
 * while it is in view and tells the listener once, when the barcode first appears.
 */
class BarcodeTrackerFactory(
    private val graphicOverlay: GraphicOverlay<BarcodeGraphic>,
    private val listener: BarcodeListener
) : MultiProcessor.Factory<Barcode> {

    override fun create(barcode: Barcode): Tracker<Barcode> =
        BarcodeGraphicTracker(graphicOverlay, BarcodeGraphic(graphicOverlay), listener)

    private class BarcodeGraphicTracker(
        private val overlay: GraphicOverlay<BarcodeGraphic>,
        private val graphic: BarcodeGraphic,
        private val listener: BarcodeListener
    ) : Tracker<Barcode>() {

        override fun onNewItem(id: Int, item: Barcode) {
            graphic.id = id
            listener.onBarcodeDetected(item)
        }

        override fun onUpdate(detections: Detector.Detections<Barcode>, item: Barcode) {
            overlay.add(graphic)
            graphic.updateItem(item)
        }

        /** The barcode was not seen in the last frame; it may come back, so only hide it. */
        override fun onMissing(detections: Detector.Detections<Barcode>) {
            overlay.remove(graphic)
        }

        override fun onDone() {
            overlay.remove(graphic)
        }
    }
}
