// Stand-in for Square's Contour layout library (com.squareup.contour 0.1.x API; not served here), written for this project: only the members the project calls.
package com.squareup.contour

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

@JvmInline
value class XInt(val value: Int) {
    operator fun plus(other: XInt) = XInt(value + other.value)
    operator fun plus(other: Int) = XInt(value + other)
    operator fun minus(other: XInt) = XInt(value - other.value)
    operator fun minus(other: Int) = XInt(value - other)
    operator fun times(other: Int) = XInt(value * other)
    operator fun div(other: Int) = XInt(value / other)
    operator fun compareTo(other: XInt) = value.compareTo(other.value)
    fun toInt() = value
}

@JvmInline
value class YInt(val value: Int) {
    operator fun plus(other: YInt) = YInt(value + other.value)
    operator fun plus(other: Int) = YInt(value + other)
    operator fun minus(other: YInt) = YInt(value - other.value)
    operator fun minus(other: Int) = YInt(value - other)
    operator fun times(other: Int) = YInt(value * other)
    operator fun div(other: Int) = YInt(value / other)
    operator fun compareTo(other: YInt) = value.compareTo(other.value)
    fun toInt() = value
}

/** The layout's own box, as seen from the constraint lambdas (`parent.left()` and so on). */
interface Geometry {
    fun left(): XInt
    fun right(): XInt
    fun centerX(): XInt
    fun width(): XInt
    fun top(): YInt
    fun bottom(): YInt
    fun centerY(): YInt
    fun height(): YInt
}

/** Receiver of every constraint lambda. */
interface LayoutContainer {
    val parent: Geometry
}

/**
 * One axis of one view: up to two anchored points (start, center, end) or one point and a size;
 * a single point without a size takes the view's preferred size. Solved lazily once per pass.
 */
class AxisSolver internal constructor(fraction: Double, provider: LayoutContainer.() -> Int) {
    private val points = arrayListOf(fraction to provider)
    private var size: (LayoutContainer.(Int) -> Int)? = null
    private var resolving = false
    internal var min = UNSET
        private set
    internal var max = UNSET
        private set

    internal fun addPoint(fraction: Double, provider: LayoutContainer.() -> Int) {
        points.add(fraction to provider)
    }

    internal fun setSize(provider: LayoutContainer.(Int) -> Int) {
        size = provider
    }

    internal fun clear() {
        min = UNSET
        max = UNSET
    }

    internal fun resolve(container: LayoutContainer, available: Int, preferred: () -> Int) {
        if (min != UNSET) return
        // A view whose lambdas lead back to its own position fails here with the
        // IllegalStateException from check; Contour itself reports such a loop with its own
        // CircularReferenceDetected exception.
        check(!resolving) { "Contour: circular layout reference" }
        resolving = true
        try {
            val (f1, p1) = points[0]
            val a = container.p1()
            if (points.size > 1) {
                val (f2, p2) = points[1]
                val b = container.p2()
                val extent = ((b - a) / (f2 - f1)).toInt()
                min = (a - f1 * extent).toInt()
                max = min + extent
            } else {
                val extent = size?.let { it(container, available) } ?: preferred()
                min = (a - f1 * extent).toInt()
                max = min + extent
            }
        } finally {
            resolving = false
        }
    }

    companion object {
        internal const val START = 0.0
        internal const val CENTER = 0.5
        internal const val END = 1.0
        private const val UNSET = Int.MIN_VALUE
    }
}

class XAxisSolver internal constructor(fraction: Double, provider: LayoutContainer.() -> XInt) {
    internal val solver = AxisSolver(fraction) { provider(this).value }

    fun leftTo(provider: LayoutContainer.() -> XInt): XAxisSolver =
        apply { solver.addPoint(AxisSolver.START) { provider(this).value } }

    fun rightTo(provider: LayoutContainer.() -> XInt): XAxisSolver =
        apply { solver.addPoint(AxisSolver.END) { provider(this).value } }

    fun widthOf(provider: LayoutContainer.(available: XInt) -> XInt): XAxisSolver =
        apply { solver.setSize { provider(this, XInt(it)).value } }
}

class YAxisSolver internal constructor(fraction: Double, provider: LayoutContainer.() -> YInt) {
    internal val solver = AxisSolver(fraction) { provider(this).value }

    fun topTo(provider: LayoutContainer.() -> YInt): YAxisSolver =
        apply { solver.addPoint(AxisSolver.START) { provider(this).value } }

    fun bottomTo(provider: LayoutContainer.() -> YInt): YAxisSolver =
        apply { solver.addPoint(AxisSolver.END) { provider(this).value } }

    fun heightOf(provider: LayoutContainer.(available: YInt) -> YInt): YAxisSolver =
        apply { solver.setSize { provider(this, YInt(it)).value } }
}

/**
 * A ViewGroup whose children are placed by lambdas given to [applyLayout] in [onInitializeLayout]
 * (called once, before the first measure). By default it takes the size its parent offers;
 * [contourWidthOf] / [contourHeightOf] compute it instead.
 */
open class ContourLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    private val density = context.resources.displayMetrics.density
    private val specs = LinkedHashMap<View, LayoutSpec>()
    private var initialized = false
    private var widthConfig: ((XInt) -> XInt)? = null
    private var heightConfig: ((YInt) -> YInt)? = null
    private var contourWidth = 0
    private var contourHeight = 0

    private val geometry = object : Geometry {
        override fun left() = XInt(0)
        override fun right() = XInt(contourWidth)
        override fun centerX() = XInt(contourWidth / 2)
        override fun width() = XInt(contourWidth)
        override fun top() = YInt(0)
        override fun bottom() = YInt(contourHeight)
        override fun centerY() = YInt(contourHeight / 2)
        override fun height() = YInt(contourHeight)
    }

    private val container = object : LayoutContainer {
        override val parent: Geometry get() = geometry
    }

    val Int.dip: Int get() = (this * density).toInt()
    val Float.dip: Float get() = this * density
    val Int.xdip: XInt get() = XInt(this.dip)
    val Int.ydip: YInt get() = YInt(this.dip)

    open fun onInitializeLayout() {}

    fun contourWidthOf(config: (available: XInt) -> XInt) {
        widthConfig = config
        requestLayout()
    }

    fun contourHeightOf(config: (available: YInt) -> YInt) {
        heightConfig = config
        requestLayout()
    }

    fun leftTo(provider: LayoutContainer.() -> XInt) = XAxisSolver(AxisSolver.START, provider)
    fun rightTo(provider: LayoutContainer.() -> XInt) = XAxisSolver(AxisSolver.END, provider)
    fun centerHorizontallyTo(provider: LayoutContainer.() -> XInt) = XAxisSolver(AxisSolver.CENTER, provider)
    fun topTo(provider: LayoutContainer.() -> YInt) = YAxisSolver(AxisSolver.START, provider)
    fun bottomTo(provider: LayoutContainer.() -> YInt) = YAxisSolver(AxisSolver.END, provider)
    fun centerVerticallyTo(provider: LayoutContainer.() -> YInt) = YAxisSolver(AxisSolver.CENTER, provider)

    fun View.applyLayout(x: XAxisSolver, y: YAxisSolver, addToViewGroup: Boolean = true) {
        specs[this] = LayoutSpec(this, x.solver, y.solver)
        if (addToViewGroup && this.parent !== this@ContourLayout) addView(this)
        requestLayout()
    }

    fun View.left(): XInt = XInt(spec().resolvedX().min)
    fun View.right(): XInt = XInt(spec().resolvedX().max)
    fun View.centerX(): XInt = spec().resolvedX().let { XInt((it.min + it.max) / 2) }
    fun View.width(): XInt = spec().resolvedX().let { XInt(it.max - it.min) }
    fun View.top(): YInt = YInt(spec().resolvedY().min)
    fun View.bottom(): YInt = YInt(spec().resolvedY().max)
    fun View.centerY(): YInt = spec().resolvedY().let { YInt((it.min + it.max) / 2) }
    fun View.height(): YInt = spec().resolvedY().let { YInt(it.max - it.min) }
    fun View.preferredWidth(): XInt = XInt(spec().preferredWidth())
    fun View.preferredHeight(): YInt = YInt(spec().preferredHeight())

    private fun View.spec(): LayoutSpec =
        specs[this] ?: throw IllegalArgumentException("$this was not laid out with applyLayout")

    private fun ensureInitialized() {
        if (!initialized) {
            initialized = true
            onInitializeLayout()
        }
    }

    private fun clearSpecs() = specs.values.forEach { it.clear() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        ensureInitialized()
        contourWidth = MeasureSpec.getSize(widthMeasureSpec)
        contourHeight = MeasureSpec.getSize(heightMeasureSpec)
        clearSpecs()
        widthConfig?.let {
            contourWidth = it(XInt(contourWidth)).value
            clearSpecs()
        }
        heightConfig?.let {
            contourHeight = it(YInt(contourHeight)).value
            clearSpecs()
        }
        setMeasuredDimension(contourWidth, contourHeight)
        specs.values.forEach { spec ->
            if (spec.view.visibility != View.GONE) {
                val x = spec.resolvedX()
                val y = spec.resolvedY()
                spec.view.measure(
                    MeasureSpec.makeMeasureSpec(x.max - x.min, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(y.max - y.min, MeasureSpec.EXACTLY)
                )
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        specs.values.forEach { spec ->
            if (spec.view.visibility != View.GONE) {
                val x = spec.resolvedX()
                val y = spec.resolvedY()
                spec.view.layout(x.min, y.min, x.max, y.max)
            }
        }
    }

    private inner class LayoutSpec(val view: View, val x: AxisSolver, val y: AxisSolver) {
        private var preferredWidth = -1
        private var preferredHeight = -1

        fun clear() {
            x.clear()
            y.clear()
            preferredWidth = -1
            preferredHeight = -1
        }

        fun resolvedX(): AxisSolver = x.also { it.resolve(container, contourWidth) { preferredWidth() } }

        fun resolvedY(): AxisSolver = y.also { it.resolve(container, contourHeight) { preferredHeight() } }

        fun preferredWidth(): Int {
            if (preferredWidth < 0) {
                view.measure(
                    MeasureSpec.makeMeasureSpec(contourWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                preferredWidth = view.measuredWidth
            }
            return preferredWidth
        }

        fun preferredHeight(): Int {
            if (preferredHeight < 0) {
                val x = resolvedX()
                view.measure(
                    MeasureSpec.makeMeasureSpec(x.max - x.min, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                preferredHeight = view.measuredHeight
            }
            return preferredHeight
        }
    }
}
