/*
 * Wraps an EditText with left and right icons inside a bordered container and restyles it through
 * a small state machine. Setting state runs applyState, which changes the border stroke color,
 * typeface, text color and right-icon visibility. Typing moves state between NORMAL and EDITING,
 * while callers can set ERROR or RESET directly. The border drawable is mutated once in init and
 * its stroke is then edited in place on each state change.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import butterknife.BindDrawable
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.text
import com.welvorio.welvorio.json.makeUsing
import com.welvorio.welvorio.AppColors
import kotlin.properties.Delegates

class CustomEditTextView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    @BindDrawable(R.drawable.gray_view_border_shape)
    internal lateinit var borderShape: Drawable

    @BindView(R.id.custom_edit_text_view_container)
    internal lateinit var layout: ConstraintLayout

    @BindView(R.id.edit_text_view)
    internal lateinit var inputEditText: EditText

    @BindView(R.id.left_icon)
    internal lateinit var leftIcon: ImageView

    @BindView(R.id.right_icon)
    internal lateinit var rightIcon: ImageView

    // Delegates.observable calls applyState on every assignment, even when the value is unchanged,
    // but not for the initial NORMAL value, which is why init assigns state explicitly.
    private val stateDelegate = Delegates.observable(ViewState.NORMAL)
    { _, _, newValue ->
        applyState(newValue)
    }
    var state by stateDelegate

    // Both branches yield newValue, so true maps to GONE and false to VISIBLE.
    private val rightIconHiddenDelegate = Delegates.observable(true)
    { _, oldValue, newValue ->
        rightIcon.visibility =
                if (newValue != oldValue) {
                    newValue
                } else {
                    oldValue
                }.let {
                    if (it) {
                        GONE
                    } else {
                        VISIBLE
                    }
                }
    }
    private var isRightIconHidden by rightIconHiddenDelegate

    private var strokeDrawable: GradientDrawable? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_edit_text_view, this, true)
        ButterKnife.bind(this)

        // Runs applyState once for the starting look, after ButterKnife has bound the views it
        // touches.
        state = ViewState.NORMAL

        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit overrides the current state, so an ERROR or RESET set by a caller lasts
                // only until the next text change; clearing all text returns to NORMAL.
                state = if (inputEditText.text.isNotEmpty()) {
                    ViewState.EDITING
                } else {
                    ViewState.NORMAL
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        })

        // mutate keeps stroke edits from being shared with other drawables loaded from the same
        // resource; if the shape is not a GradientDrawable, strokeDrawable stays null and
        // applyState skips every stroke change.
        strokeDrawable = borderShape.mutate() as? GradientDrawable
    }

    private fun applyState(state: ViewState) {
        when (state) {
            ViewState.NORMAL -> {
                isRightIconHidden = true
                inputEditText.setTypeface(null, Typeface.BOLD)
                strokeDrawable?.setStroke(2, AppColors.blackAlpha25)
            }
            ViewState.EDITING -> {
                isRightIconHidden = true
                inputEditText.setTypeface(null, Typeface.NORMAL)
                strokeDrawable?.setStroke(2, AppColors.blackAlpha50)
                inputEditText.setTextColor(AppColors.blackAlpha85)
            }
            // The right icon appears only in ERROR and only if setIcons gave it an image; ERROR
            // and RESET leave typeface and text color as the previous state set them.
            ViewState.ERROR -> {
                isRightIconHidden = rightIcon.drawable == null
                strokeDrawable?.setStroke(2, AppColors.red)
            }
            ViewState.RESET -> {
                isRightIconHidden = true
                strokeDrawable?.setStroke(2, AppColors.blackAlpha25)
            }
        }

        layout.background = borderShape
    }

    fun setHintWithColor(text: String, color: Int = Color.LTGRAY) {
        inputEditText.hint = text
        inputEditText.setHintTextColor(color)
        // Returns to NORMAL even if text is present, so the next keystroke decides the state
        // again.
        state = ViewState.NORMAL
    }

    fun setInputKind(kind: InputKind) {
        inputEditText.inputType = when (kind) {
            // The class bit is needed alongside the variation; the password variation makes the
            // field mask its characters.
            InputKind.PASSWORD -> InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            InputKind.EMAIL -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
        }
    }

    enum class InputKind {
        PASSWORD,
        EMAIL
    }

    enum class ViewState {
        NORMAL,
        EDITING,
        RESET,
        ERROR
    }

    var text: String
    get() = inputEditText.text()
    set(value) {
        inputEditText.makeUsing(value)
        // Forces EDITING after the value is written, even when the value is empty.
        state = ViewState.EDITING
    }

    fun setIcons(leftIconId: Int, rightIconId: Int? = null) {
        leftIcon.setImageResource(leftIconId)
        leftIcon.setColorFilter(ContextCompat.getColor(context, R.color.com_welvorio_ui_light_gray), PorterDuff.Mode.MULTIPLY)
        // With a null id the previous right image is kept; either way it stays hidden until ERROR.
        if (rightIconId != null) {
            rightIcon.setImageResource(rightIconId)
        }
    }
}
