package com.welvorio.welvorio.external.camera

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceHolder
import android.view.WindowManager
import com.google.android.gms.common.images.Size
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import timber.log.Timber
import java.io.IOException
import java.nio.ByteBuffer
import java.util.IdentityHashMap

/**
 * Runs the device camera (android.hardware.Camera) into a SurfaceHolder and hands each preview
 * frame to a Play services vision detector on a background thread. Only the latest frame is kept:
 * a frame that arrives while the detector is busy replaces the waiting one, so detection never
 * falls behind the camera. Built with [Builder]; started by [CameraSourcePreview].
 */
@Suppress("DEPRECATION")
class CameraSource private constructor(
    private val context: Context,
    private val detector: Detector<*>,
    private val facing: Int,
    private val focusMode: String?,
    private val requestedFps: Float,
    private val requestedPreviewWidth: Int,
    private val requestedPreviewHeight: Int
) {

    private val cameraLock = Any()
    private var camera: Camera? = null
    private var previewSize: Size? = null
    private var rotation = Frame.ROTATION_0
    private var processingThread: Thread? = null
    private val frameProcessor = FrameProcessor()
    // Maps each preview buffer handed to the camera to the ByteBuffer that wraps it.
    private val bytesToByteBuffer = IdentityHashMap<ByteArray, ByteBuffer>()

    class Builder(private val context: Context, private val detector: Detector<*>) {
        private var facing = Camera.CameraInfo.CAMERA_FACING_BACK
        private var focusMode: String? = null
        private var fps = 30.0f
        private var width = 1600
        private var height = 1024

        fun setFacing(facing: Int): Builder {
            this.facing = facing
            return this
        }

        /** One of the Camera.Parameters.FOCUS_MODE_* values; ignored when the camera lacks it. */
        fun setFocusMode(mode: String?): Builder {
            this.focusMode = mode
            return this
        }

        fun setRequestedFps(fps: Float): Builder {
            this.fps = fps
            return this
        }

        fun setRequestedPreviewSize(width: Int, height: Int): Builder {
            this.width = width
            this.height = height
            return this
        }

        fun build() = CameraSource(context, detector, facing, focusMode, fps, width, height)
    }

    fun getPreviewSize(): Size? = previewSize

    fun getCameraFacing() = facing

    /**
     * Opens the camera, shows its preview in the holder and starts feeding the detector. A second
     * call while running does nothing.
     */
    @Throws(IOException::class)
    fun start(surfaceHolder: SurfaceHolder): CameraSource {
        synchronized(cameraLock) {
            if (camera != null) return this

            val openedCamera = createCamera()
            camera = openedCamera
            try {
                openedCamera.setPreviewDisplay(surfaceHolder)
                openedCamera.startPreview()
            } catch (e: IOException) {
                stop()
                throw e
            }

            frameProcessor.setActive(true)
            processingThread = Thread(frameProcessor, "camera-frame-processor").also { it.start() }
        }
        return this
    }

    /** Stops the preview and the frame processing and frees the camera; start may follow. */
    fun stop() {
        synchronized(cameraLock) {
            frameProcessor.setActive(false)
            processingThread?.let {
                try {
                    it.join()
                } catch (e: InterruptedException) {
                    Timber.d("Frame processing thread interrupted on stop")
                }
            }
            processingThread = null

            camera?.let {
                it.stopPreview()
                it.setPreviewCallbackWithBuffer(null)
                try {
                    it.setPreviewDisplay(null)
                } catch (e: Exception) {
                    Timber.e(e)
                }
                it.release()
            }
            camera = null
            bytesToByteBuffer.clear()
        }
    }

    /** Stops the camera and releases the detector; the source cannot be started again. */
    fun release() {
        synchronized(cameraLock) {
            stop()
            frameProcessor.release()
        }
    }

    @Throws(IOException::class)
    private fun createCamera(): Camera {
        val cameraId = cameraIdFor(facing)
        if (cameraId == -1) throw IOException("Could not find the requested camera.")
        val camera = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            throw IOException("Could not open the camera.", e)
        }

        val parameters = camera.parameters
        val size = parameters.supportedPreviewSizes.minByOrNull {
            Math.abs(it.width - requestedPreviewWidth) + Math.abs(it.height - requestedPreviewHeight)
        } ?: throw IOException("Could not find a suitable preview size.")
        previewSize = Size(size.width, size.height)

        // Preview fps ranges are scaled by 1000.
        val target = (requestedFps * 1000.0f).toInt()
        parameters.supportedPreviewFpsRange.minByOrNull {
            Math.abs(target - it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]) + Math.abs(target - it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        }?.let {
            parameters.setPreviewFpsRange(it[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], it[Camera.Parameters.PREVIEW_FPS_MAX_INDEX])
        }
        parameters.setPreviewSize(size.width, size.height)
        parameters.previewFormat = ImageFormat.NV21
        setRotation(camera, parameters, cameraId)

        if (focusMode != null && parameters.supportedFocusModes?.contains(focusMode) == true) {
            parameters.focusMode = focusMode
        }
        camera.parameters = parameters

        // Four buffers: one being filled by the camera, one waiting, one being detected, one spare.
        camera.setPreviewCallbackWithBuffer(CameraPreviewCallback())
        repeat(4) { camera.addCallbackBuffer(createPreviewBuffer(size.width, size.height)) }
        return camera
    }

    private fun cameraIdFor(facing: Int): Int {
        val info = Camera.CameraInfo()
        for (i in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(i, info)
            if (info.facing == facing) return i
        }
        return -1
    }

    /**
     * Turns the preview to match the screen, and records the rotation the detector must apply to
     * the (unrotated) frames.
     */
    private fun setRotation(camera: Camera, parameters: Camera.Parameters, cameraId: Int) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val degrees = when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)

        val angle: Int
        val displayAngle: Int
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360
            displayAngle = (360 - angle) % 360 // the front preview is mirrored
        } else {
            angle = (info.orientation - degrees + 360) % 360
            displayAngle = angle
        }
        rotation = angle / 90
        camera.setDisplayOrientation(displayAngle)
        parameters.setRotation(angle)
    }

    private fun createPreviewBuffer(width: Int, height: Int): ByteArray {
        val bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21)
        val bufferSize = Math.ceil(width.toLong() * height * bitsPerPixel / 8.0).toInt() + 1
        val bytes = ByteArray(bufferSize)
        val buffer = ByteBuffer.wrap(bytes)
        bytesToByteBuffer[bytes] = buffer
        return bytes
    }

    private inner class CameraPreviewCallback : Camera.PreviewCallback {
        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
            frameProcessor.setNextFrame(data, camera)
        }
    }

    /**
     * Runs on the processing thread: waits for the next frame, passes it to the detector, then
     * gives its buffer back to the camera.
     */
    private inner class FrameProcessor : Runnable {
        private val lock = Object()
        private val startTimeMillis = SystemClock.elapsedRealtime()
        private var active = true
        private var pendingTimeMillis = 0L
        private var pendingFrameId = 0
        private var pendingFrameData: ByteBuffer? = null

        fun release() {
            detector.release()
        }

        fun setActive(active: Boolean) {
            synchronized(lock) {
                this.active = active
                // A frame left waiting belongs to the camera being stopped.
                if (!active) pendingFrameData = null
                lock.notifyAll()
            }
        }

        fun setNextFrame(data: ByteArray, camera: Camera) {
            synchronized(lock) {
                // The waiting frame is dropped in favour of the newer one; its buffer goes back.
                pendingFrameData?.let {
                    camera.addCallbackBuffer(it.array())
                    pendingFrameData = null
                }
                val buffer = bytesToByteBuffer[data] ?: return
                pendingTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis
                pendingFrameId++
                pendingFrameData = buffer
                lock.notifyAll()
            }
        }

        override fun run() {
            while (true) {
                val frame: Frame
                val data: ByteBuffer
                synchronized(lock) {
                    while (active && pendingFrameData == null) {
                        try {
                            lock.wait()
                        } catch (e: InterruptedException) {
                            return
                        }
                    }
                    if (!active) return

                    data = pendingFrameData!!
                    val size = previewSize!!
                    frame = Frame.Builder()
                        .setImageData(data, size.width, size.height, ImageFormat.NV21)
                        .setId(pendingFrameId)
                        .setTimestampMillis(pendingTimeMillis)
                        .setRotation(rotation)
                        .build()
                    pendingFrameData = null
                }

                try {
                    detector.receiveFrame(frame)
                } catch (t: Throwable) {
                    Timber.e(t)
                } finally {
                    camera?.addCallbackBuffer(data.array())
                }
            }
        }
    }
}
