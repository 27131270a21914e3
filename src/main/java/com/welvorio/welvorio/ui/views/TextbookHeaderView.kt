package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.welvorio.welvorio.R
import com.welvorio.welvorio.fonts.FontUtils
import com.welvorio.welvorio.models.TextbookHeaderItem
import com.welvorio.welvorio.theme.TextColors
import com.squareup.picasso.Picasso

import java.util.Locale

@SuppressLint("ViewConstructor")
class TextbookHeaderView(context: Context, private val item: TextbookHeaderItem) : j.j.a.a(context) {

    private val coverImage: ImageView
    private var margin = l(5)
    private val titleView: TextView
    @SuppressLint("SetTextI18n")
    private val isbnView: TextView
    private val verifiedBadge: PremiumExpertView
    private val lockIcon: LockedSheeterView
    private var listener: ActionCallback? = null

    init {
        coverImage = ImageView(context)
        val request = Picasso.get().load(item.coverImageUrl)
        // The default thumb shows while loading and when the load fails.
        request.placeholder(R.drawable.default_thumb)
        request.error(R.drawable.default_thumb)
        request.into(coverImage)
        coverImage.scaleType = ImageView.ScaleType.FIT_XY
        titleView = TextView(context).apply {
            setTextColor(TextColors.primary())
            typeface = FontUtils.getSemiBold(context)
            isClickable = false
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            gravity = Gravity.FILL
            // Locale.US keeps uppercasing the same on every device locale.
            text = item.title.toUpperCase(Locale.US)
            // Premium titles may wrap. Others stay on one line, ellipsized at the end.
            if (!item.isPremium) {
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
        }

        isbnView = TextView(context).apply {
            setText("ISBN: ${item.isbn}")
            isClickable = false
            maxLines = 1
            setTextColor(TextColors.inactiveText())
            typeface = FontUtils.getRegular(context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }

        verifiedBadge = PremiumExpertView(context, item.nOfVerifiedSolutions)
        lockIcon = LockedSheeterView(context, item.isLocked)

        j {
            if (item.isPremium) n(170) else n(100)
        }
        lockIcon.setOnClickListener {
            // The listener is read at click time. With none set, the click does nothing.
            getListener()?.onAction()
        }
    }

    /**
     * Only premium titles get padding: 5 past two lines, 10 at two or fewer, 0 otherwise.
     */
    private fun calcTitlePadding(): Int {
        val dp = when {
            item.isPremium && getTitleLineCount() > 2 -> 5
            item.isPremium && getTitleLineCount() <= 2 -> 10
            else -> 0
        }
        return l(dp)
    }

    // Estimated number of lines the title needs at its measured width.
    private fun getTitleLineCount(): Int {
        // Ceiling of text width over view width, e.g. 450 px of text in 200 px gives 2.25, so 3.
        // Before measuring, the width is 0, so this yields Int.MAX_VALUE, or 0 for empty text.
        return Math.ceil(titleView.paint.measureText(titleView.text.toString()).toDouble() / titleView.measuredWidth).toInt()
    }

    private fun constrainCover() {
        // Multiplying before dividing keeps integer precision, e.g. 400 gives 120 when premium, 80
        // otherwise.
        coverImage.b(
            s { parent.b() }.a { parent.d() * (if (item.isPremium) 30 else 20) / 100 },
            x { parent.e() }.a { parent.h() }
        )
    }


    private fun constrainIsbn() {
        if (!item.isPremium) {
            isbnView.b(
                s { coverImage.u() + margin },
                x { titleView.d() }
            )
        }
    }

    private fun constrainSolutions() {
        if (item.isPremium) {
            verifiedBadge.b(
                s { coverImage.u() + margin }.a { parent.d() * 65 / 100 },
                x { titleView.d() + calcTitlePadding() }.a { n(60) }
            )
        }
    }

    private fun constrainLock() {
        lockIcon.b(
            s { coverImage.u() + margin },
            e { coverImage.d() }
        )
    }

    private fun constrainTitle() {
        titleView.b(
            s { coverImage.u() + margin }.a { parent.f() - margin },
            x { coverImage.c() }
        )
    }

    fun animateLock() {
        lockIcon.toggle()
    }

    fun getListener() = listener

    fun setListener(listener: ActionCallback?) {
        this.listener = listener
    }

    /**
     * The cover goes first, since every other view refers to it. The title precedes the ISBN and
     * badge, which refer to it.
     */
    override fun t() {
        constrainCover()
        constrainTitle()
        constrainIsbn()
        constrainSolutions()
        constrainLock()
    }
}
