/*
 * String, text and view helpers for formatting, validating and showing user input; each is a
 * standalone extension with no shared state.
 */
package com.welvorio.welvorio.json

import android.text.Editable
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Splits on single spaces, so repeated spaces yield empty words that are kept: "a  b" becomes "A
 * B"; trim only removes the space added after the last word.
 */
fun String.capitalizeSentence() : String {
    return this.split(" ").fold("") { sentence, word -> sentence + word.capitalize() + " " }.trim()
}

/**
 * Provision to extract only the first letter of any supplied alpha numerical value (i.e. '1a' would return 'a')
 */
fun String.firstLetterFromAlphaNumericalValue(): String? {
    val matcher = Pattern.compile("\\p{Alpha}").matcher(this)
    return if (matcher.find()) {
        matcher.group()
    } else {
        null
    }
}

/**
 * The prefix match ignores case, so "[MATH]x" counts as LaTeX, while a marker later in the text
 * does not.
 */
fun String.isLatex(): Boolean =
        when {
            this.isEmpty() -> false
            else ->
                listOf("[math]", "$", "\\(")
                        .any { this.startsWith(it, true) }
        }

fun String.isValidEmail(): Boolean =
        !TextUtils.isEmpty(this) && android.util.Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isValidUrl(): Boolean =
        this.trim().let {
            // Leading and trailing spaces are trimmed and the text lowercased before it is matched
            // against the platform URL pattern.
            it.isNotEmpty() && Patterns.WEB_URL.matcher(it.toLowerCase()).matches()
        }

fun Throwable.localizedMessage(): String =
        this.message ?: "Something wrong happened, please try again later."

fun EditText.makeUsing(text: String) =
        setText(Editable.Factory.getInstance().newEditable(text))

fun TextView.makeUsing(text: String) =
        setText(Editable.Factory.getInstance().newEditable(text))

fun EditText.text(): String = text.toString()

fun String.toError() = Throwable(this)

fun View.toggle(visible: Boolean) {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    visibility = if (visible) View.VISIBLE else View.GONE
}
