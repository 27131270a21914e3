/*
 * A header bar for a book detail screen that inflates its own layout, binds child views with
 * ButterKnife, and turns taps and the page-number keyboard action into optional callback lambdas
 * set by the host. The host drives the display by calling bindExercise, showChapterSection,
 * showPageNumberInput or lockPageNavigation, each of which rewrites the same underline lines,
 * texts, colours and arrow visibilities. A private locked flag, set only by lockPageNavigation,
 * blocks the chapter, page and arrow callbacks, while the back and cheat-sheet callbacks are
 * always forwarded. A nested textbook header view is rebuilt by showTextbookHeader and reports its
 * action back through onAction.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnFocusChange

import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.TextbookHeaderItem

class BookDetailHeaderView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), ActionCallback {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Called after a page number is submitted and when switching to chapter selection; the view
     * never hides the keyboard on its own.
     */
    var shouldDismissKeyboard: (() -> Unit)? = null
    var backButtonTapped: (() -> Unit)? = null
    var chapterSectionTapped: (() -> Unit)? = null
    var pageNumberTapped: (() -> Unit)? = null
    var pageNumberSelected: ((String) -> Unit)? = null
    var prevPageButtonTapped: (() -> Unit)? = null
    var nextPageButtonTapped: (() -> Unit)? = null
    var onClickCheatSheet: (() -> Unit)? = null

    @BindView(R.id.book_detail_header_view_chapterSectionTextView) lateinit var chapterSectionTextView: TextView

    @BindView(R.id.book_detail_header_view_chapterSectionLine) lateinit var chapterSectionLine: FrameLayout

    @BindView(R.id.book_detail_header_view_pageNumberLine) lateinit var pageNumberLine: FrameLayout

    @BindView(R.id.book_detail_header_view_pageNumberEditText) lateinit var pageNumberEditText: EditText

    @BindView(R.id.book_detail_header_view_prevPageButton) lateinit var prevPageButton: ImageButton

    @BindView(R.id.book_detail_header_view_nextPageButton) lateinit var nextPageButton: ImageButton

    /**
     * Assigned only in showTextbookHeader, so refreshHeader must not be called before that, or the
     * unset lateinit throws.
     */
    private lateinit var headerView: TextbookHeaderView

    @BindView(R.id.book_detail_header_view_top_book_layout) lateinit var headerContainer: LinearLayout

    // Once set, navigation callbacks are no longer forwarded.
    private var locked = false

    /**
     * Inflating with attachToRoot true adds the children to this view before ButterKnife.bind
     * looks them up; the arrows start hidden until bindExercise or showPageNumberInput shows them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.book_detail_header_view, this, true)
        ButterKnife.bind(this)
        // Allows requestFocus in showChapterSection to take focus from the page field on touch
        // devices.
        chapterSectionTextView.isFocusableInTouchMode = true
        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
    }

    fun refreshHeader() {
        headerView.animateLock()
    }

    override fun onAction() {
        onClickCheatSheet?.invoke()
    }

    @OnClick(R.id.book_detail_header_view_backButton) internal fun onClickBackButton() {
        backButtonTapped?.invoke()
    }

    @OnClick(R.id.book_detail_header_view_chapterSectionLayout) internal fun onClickChapterSectionLayout() = invokeIfUnlocked(chapterSectionTapped)

    @OnClick(R.id.book_detail_header_view_nextPageButton) internal fun onClickNextPageButton() = invokeIfUnlocked(nextPageButtonTapped)

    @OnClick(R.id.book_detail_header_view_pageNumberLayout) internal fun onClickPageSectionLayout() = invokeIfUnlocked(pageNumberTapped)

    @OnClick(R.id.book_detail_header_view_prevPageButton) internal fun onClickPrevPageButton() = invokeIfUnlocked(prevPageButtonTapped)

    /**
     * Returning false leaves the action unconsumed, so the default Done handling still runs. For
     * example, Done on "12" forwards "12", while Done on "   " or while locked forwards nothing.
     */
    @OnEditorAction(R.id.book_detail_header_view_pageNumberEditText) internal fun onEditPageNumberEditText(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE && !locked && textView.text != null) {
            if (textView.text?.isNotBlank() == true) {
                pageNumberSelected?.invoke(textView.text.toString())
                shouldDismissKeyboard?.invoke()
                (textView as? EditText)?.isCursorVisible = false
            }
        }
        return false
    }

    /**
     * Gaining focus counts as a page-number tap, so the requestFocus in showPageNumberInput can
     * itself fire pageNumberTapped when unlocked and the field was not already focused.
     */
    @OnFocusChange(R.id.book_detail_header_view_pageNumberEditText) internal fun onFocusPageNumberEditText(view: View, hasFocus: Boolean) {
        if (hasFocus) invokeIfUnlocked(pageNumberTapped)
    }

    @SuppressLint("SetTextI18n")
    fun showTextbookHeader(detail: TextbookHeaderItem) {
        // Each call replaces the header shown before (the screen shows it again on every start).
        headerView = TextbookHeaderView(context, detail)
        // Registers this view as the header's ActionCallback, so its action reaches
        // onClickCheatSheet through onAction.
        headerView.setListener(this)
        // Clearing first keeps exactly one header child in the container across repeated calls.
        headerContainer.removeAllViews()
        headerContainer.addView(headerView)
    }

    fun bindExercise(exercise: Exercise) {
        pageNumberEditText.setText(exercise.pageNumber)
        chapterSectionTextView.text = exercise.sectionName
        nextPageButton.visibility = View.VISIBLE
        prevPageButton.visibility = View.VISIBLE
    }

    fun lockPageNavigation() {
        locked = true
        chapterSectionLine.visibility = View.INVISIBLE
        chapterSectionTextView.text = "-"
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_dark_gray))
        pageNumberLine.visibility = View.INVISIBLE
        pageNumberEditText.setText("-")
        pageNumberEditText.isCursorVisible = false
        pageNumberEditText.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_dark_gray))
        // A disabled field cannot take focus, so onFocusPageNumberEditText stops firing from here
        // on.
        pageNumberEditText.isEnabled = false
        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
    }

    /**
     * Chapter and page modes are exclusive: each highlights its own line and text in orange and
     * resets the other field to "-" in dark gray.
     */
    fun showChapterSection() {
        pageNumberLine.visibility = View.INVISIBLE
        pageNumberEditText.setText("-")
        pageNumberEditText.isCursorVisible = false
        pageNumberEditText.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_dark_gray))
        chapterSectionLine.visibility = View.VISIBLE
        chapterSectionTextView.text = "-"
        chapterSectionTextView.requestFocus()
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_orange))
        nextPageButton.visibility = View.INVISIBLE
        prevPageButton.visibility = View.INVISIBLE
        shouldDismissKeyboard?.invoke()
    }

    fun showPageNumberInput() {
        chapterSectionLine.visibility = View.INVISIBLE
        chapterSectionTextView.text = "-"
        chapterSectionTextView.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_dark_gray))
        pageNumberLine.visibility = View.VISIBLE
        pageNumberEditText.setText("")
        pageNumberEditText.isCursorVisible = true
        pageNumberEditText.setTextColor(ContextCompat.getColor(context, R.color.com_welvorio_orange))
        nextPageButton.visibility = View.VISIBLE
        prevPageButton.visibility = View.VISIBLE
        // The keyboard is only requested when focus was actually granted; SHOW_IMPLICIT asks for
        // it without forcing it.
        if (pageNumberEditText.requestFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(pageNumberEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun onKeyboardStateChanged(isOpen: Boolean) {}

    /**
     * Does nothing when locked or when the action is null.
     */
    fun invokeIfUnlocked(action: (() -> Unit)?) {
        if (!locked) action?.invoke()
    }
}
