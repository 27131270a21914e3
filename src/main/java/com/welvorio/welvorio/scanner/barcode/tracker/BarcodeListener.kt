package com.welvorio.welvorio.scanner.barcode.tracker

import com.google.android.gms.vision.barcode.Barcode

/**
 * Told of each newly detected barcode. Called on the detector's thread, not the main thread.
 */
interface BarcodeListener {
    fun onBarcodeDetected(barcode: Barcode?)
}
