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
import com.welvorio.welvorio.json.getTextString
import com.welvorio.welvorio.json.setEditableText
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
    @BindDrawable(R.drawable.shape_rounded_border)
    internal lateinit var borderShape: Drawable

    @BindView(R.id.layout)
    internal lateinit var layout: ConstraintLayout

    @BindView(R.id.input)
    internal lateinit var inputEditText: EditText

    @BindView(R.id.leftIcon)
    internal lateinit var leftIcon: ImageView

    @BindView(R.id.rightIcon)
    internal lateinit var rightIcon: ImageView

    private val stateDelegate = Delegates.observable(ViewState.NORMAL)
    { _, _, newValue ->
        applyState(newValue)
    }
    var state by stateDelegate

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

        state = ViewState.NORMAL

        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                state = if (inputEditText.text.isNotEmpty()) {
                    ViewState.EDITING
                } else {
                    ViewState.NORMAL
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun afterTextChanged(s: Editable?) = Unit
        })

        strokeDrawable = borderShape as? GradientDrawable
    }

    private fun applyState(state: ViewState) {
        when (state) {
            ViewState.NORMAL -> {
                isRightIconHidden = true
                inputEditText.setTypeface(null, Typeface.BOLD)
                strokeDrawable?.setStroke(2, AppColors.getBlackAlpha25())
            }
            ViewState.EDITING -> {
                isRightIconHidden = true
                inputEditText.setTypeface(null, Typeface.NORMAL)
                strokeDrawable?.setStroke(2, AppColors.getBlackAlpha50())
                inputEditText.setTextColor(AppColors.getBlackAlpha85())
            }
            ViewState.ERROR -> {
                strokeDrawable?.setStroke(2, AppColors.getRed())
            }
            ViewState.RESET -> {
                isRightIconHidden = true
                strokeDrawable?.setStroke(2, AppColors.getBlackAlpha25())
            }
        }

        layout.background = borderShape
    }

    fun setHintWithColor(text: String, color: Int = Color.LTGRAY) {
        inputEditText.hint = text
        inputEditText.setHintTextColor(color)
        state = ViewState.NORMAL
    }

    fun setConsumer(consumer: InputKind) {
        inputEditText.inputType = when (consumer) {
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
    get() = inputEditText.getTextString()
    set(value) {
        inputEditText.setEditableText(value)
        state = ViewState.EDITING
    }

    fun setIcons(leftIconId: Int, rightIconId: Int? = null) {
        leftIcon.setImageResource(leftIconId)
        leftIcon.setColorFilter(ContextCompat.getColor(context, R.color.com_welvorio_ui_light_gray), PorterDuff.Mode.MULTIPLY)
        if (rightIconId != null) {
            rightIcon.setImageResource(rightIconId)
        }
    }
}
