/*
 * A header view for a book activity screen that shows a book's cover, title and ISBN, and lets the
 * user pick either a chapter section or a page number, with previous and next page arrows. The
 * host assigns the lambda properties and calls showDetail, showExercise, showChapterSection or
 * showPageNumberInput, which switch the header between its two input modes. Views are bound by
 * ButterKnife in init, right after inflation. Once disable runs, the private disabled flag blocks
 * every callback except the back button, and nothing in this class clears that flag again.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnFocusChange
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.BookActivityHeaderItem
import com.welvorio.welvorio.models.Exercise
import com.squareup.picasso.Picasso

class BookActivityHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The view never hides the keyboard itself; it asks the host through this callback when
     * section mode opens and after a page number is submitted.
     */
    var shouldDismissKeyboard: (() -> Unit)? = null
    var backButtonTapped: (() -> Unit)? = null
    var chapterSectionTapped: (() -> Unit)? = null
    /**
     * Receives the field's raw, non-blank text; nothing here checks that it is a number.
     */
    var pageNumberSelected: ((String) -> Unit)? = null
    var pageNumberTapped: (() -> Unit)? = null
    var prevPageButtonTapped: (() -> Unit)? = null
    var nextPageButtonTapped: (() -> Unit)? = null

    /**
     * Filled by ButterKnife.bind in init, so these fields are usable once construction finishes.
     */
    @BindView(R.id.book_detail_header_view_imageView)                 lateinit var bookImageView: ImageView
    @BindView(R.id.book_detail_header_view_titleTextView)                  lateinit var bookTitleTextView: TextView
    @BindView(R.id.book_detail_header_view_isbnTextView)                  lateinit var isbnTitleTextView: TextView
    @BindView(R.id.book_detail_header_view_chapterSectionLine)            lateinit var chapterSectionLine: FrameLayout
    @BindView(R.id.book_detail_header_view_chapterSectionTextView)       lateinit var chapterSectionTextView: TextView
    @BindView(R.id.book_detail_header_view_pageNumberLine)      lateinit var pageNumberLine: FrameLayout
    @BindView(R.id.book_detail_header_view_pageNumberEditText)                  lateinit var pageNumberEditText: EditText
    @BindView(R.id.book_detail_header_view_prevPageButton)                lateinit var prevPageButton: ImageButton
    @BindView(R.id.book_detail_header_view_nextPageButton)                lateinit var nextPageButton: ImageButton

    init {
        // Inflating with attachToRoot true must come before ButterKnife.bind, because bind looks
        // up these ids among the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.book_detail_header_view, this, true)
        ButterKnife.bind(this)

        // A TextView is not focusable in touch mode by default; this lets the requestFocus in
        // showChapterSection move focus onto the label.
        chapterSectionTextView.isFocusableInTouchMode = true
        // The arrows stay hidden until showExercise or showPageNumberInput reveals them.
        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
    }

    /**
     * Set only by disable; read by invokeIfEnabled and the editor action handler.
     */
    private var disabled = false
    fun disable() {
        disabled = true

        chapterSectionLine.visibility = View.INVISIBLE
        chapterSectionTextView.text = "-"
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_dark_gray))

        pageNumberLine.visibility = View.INVISIBLE
        pageNumberEditText.setText("-")
        pageNumberEditText.isCursorVisible = false
        pageNumberEditText.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_dark_gray))
        // A disabled EditText cannot take focus, so the focus handler below cannot fire
        // pageNumberTapped.
        pageNumberEditText.isEnabled = false

        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun showDetail(detail: BookActivityHeaderItem) {
        // Picasso loads the cover asynchronously and shows default_thumb while loading and if the
        // load fails.
        val creator = Picasso.get().load(detail.coverImageUrl)
        creator.placeholder(R.drawable.default_thumb)
        creator.error(R.drawable.default_thumb)
        creator.into(bookImageView)

        bookTitleTextView.text = detail.title
        // For example, an isbn of 9780306406157 shows "ISBN: 9780306406157".
        isbnTitleTextView.text = "ISBN: ${detail.isbn}"
    }

    fun showExercise(exercise: Exercise) {
        // Fills both fields and shows the arrows, but leaves the lines' visibility and the text
        // colors as they were.
        pageNumberEditText.setText(exercise.pageNumber)
        chapterSectionTextView.text = exercise.sectionName
        nextPageButton.visibility = View.VISIBLE
        prevPageButton.visibility = View.VISIBLE
    }

    fun invokeIfEnabled(block: (() -> Unit)?) {
        // A null block is skipped, and so is every block while the view is disabled.
        if (!disabled) block?.invoke()
    }

    fun showChapterSection() {
        pageNumberLine.visibility = View.INVISIBLE
        // "-" marks whichever field is inactive in the current mode.
        pageNumberEditText.setText("-")
        pageNumberEditText.isCursorVisible = false
        pageNumberEditText.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_dark_gray))

        chapterSectionLine.visibility = View.VISIBLE
        chapterSectionTextView.text = "-"
        // Focusing the label takes focus away from the page field.
        chapterSectionTextView.requestFocus()
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_orange))

        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
        // Section mode has no typing, so the host is asked to close the keyboard.
        shouldDismissKeyboard?.invoke()
    }

    fun showPageNumberInput() {
        chapterSectionLine.visibility = View.INVISIBLE
        chapterSectionTextView.text = "-"
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_dark_gray))

        pageNumberLine.visibility = View.VISIBLE
        // The field is cleared so the user starts typing from an empty value.
        pageNumberEditText.setText("")
        pageNumberEditText.isCursorVisible = true
        pageNumberEditText.setTextColor(ContextCompat.getColor(context!!, R.color.com_welvorio_orange))

        nextPageButton.visibility = View.VISIBLE
        prevPageButton.visibility = View.VISIBLE
        // requestFocus returns false when the field cannot take focus, and then the keyboard is
        // not requested; when it succeeds, the focus handler also fires pageNumberTapped if the
        // view is enabled.
        if (pageNumberEditText.requestFocus()) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(pageNumberEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /// UI Events

    @OnClick(R.id.book_detail_header_view_backButton)
    internal fun onClickBackButton() {
        // The back button is not gated by the disabled flag.
        backButtonTapped?.invoke()
    }

    @OnClick(R.id.book_detail_header_view_chapterSectionLayout)
    internal fun onClickChapterSectionLayout() {
        invokeIfEnabled(chapterSectionTapped)
    }

    @OnEditorAction(R.id.book_detail_header_view_pageNumberEditText)
    internal fun onEditPageNumberEditText(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Done action is handled; any other action falls through to return false.
        if (actionId == EditorInfo.IME_ACTION_DONE && !disabled) {
            val text = view.text
            // Blank input such as "   " is ignored, so the keyboard and cursor stay as they are.
            if (text != null && !text.isBlank()) {
                pageNumberSelected?.invoke(view.text.toString())
                shouldDismissKeyboard?.invoke()
                (view as? EditText)?.isCursorVisible = false
            }
        }

        // Returning false reports the action as not consumed, so the default editor handling still
        // runs.
        return false
    }

    @OnFocusChange(R.id.book_detail_header_view_pageNumberEditText)
    internal fun onFocusPageNumberEditText(view: View, hasFocus: Boolean) {
        // Only gaining focus counts; losing focus does nothing.
        if (hasFocus) invokeIfEnabled(pageNumberTapped)
    }

    @OnClick(R.id.book_detail_header_view_pageNumberLayout)
    internal fun onClickPageSectionLayout() {
        // Calls the same callback as focus gain on the field.
        invokeIfEnabled(pageNumberTapped)
    }

    @OnClick(R.id.book_detail_header_view_prevPageButton)
    internal fun onClickPrevPageButton() {
        // Gated like the other taps; the arrows are also hidden while disabled.
        invokeIfEnabled(prevPageButtonTapped)
    }

    @OnClick(R.id.book_detail_header_view_nextPageButton)
    internal fun onClickNextPageButton() {
        invokeIfEnabled(nextPageButtonTapped)
    }
}
