/*
 * Wraps an input view and an error label in a LinearLayout that inflates its own layout. The
 * label's visibility is driven only through an observable flag. resetState sets the input back to
 * RESET and hides the label, while setError shows the label with the message and sets the input to
 * ERROR.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.makeUsing
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

class AuthInputFieldView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.custom_edit_text_view) lateinit var inputView: CustomEditTextView
    @BindView(R.id.error_text_view) lateinit var errorTextView: TextView

    //Delegates Begin
    private val errorLabelDelegate: ReadWriteProperty<Any?, Boolean> = Delegates.observable(true) { _, _, new ->
        errorTextView.visibility = if (new) View.GONE else View.VISIBLE
    }

    private var isErrorLabelHidden by errorLabelDelegate
    //Delegates End

    init {
        LayoutInflater.from(context).inflate(R.layout.auth_input_field_view, this, true)
        ButterKnife.bind(this)

        // This is the first assignment that makes the label GONE. It depends on errorTextView
        // being bound first.
        setErrorLabelHidden(true)
    }

    fun resetState() {
        inputView.state = CustomEditTextView.ViewState.RESET
        setErrorLabelHidden(true)
    }

    fun setError(string: String) {
        setErrorLabelHidden(false)
        errorTextView.makeUsing(string)
        inputView.state = CustomEditTextView.ViewState.ERROR
    }

    /**
     * The property isErrorLabelHidden already has a JVM setter named setErrorLabelHidden, so this
     * function takes another JVM name to avoid the clash.
     */
    @JvmName("applyErrorLabelHidden") private fun setErrorLabelHidden(hidden: Boolean) {
        isErrorLabelHidden = hidden
    }
}
