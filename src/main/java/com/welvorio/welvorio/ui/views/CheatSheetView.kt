/*
 * Lets the user build a list of cheat sheet entries. Each entry combines the book's isbn, a page
 * number, an exercise range and a selection type chosen on a segmented control. The init block
 * inflates the layout and binds the views. It also sets each field's prompt to show while the
 * field holds text, to turn orange on edits and to go back to a darker colour when focus leaves.
 * setHeaderData must run before any item is created, because it sets the isbn that createItem
 * reads. The add-page button and submitItem append entries to the adapter, and reset empties the
 * list and detaches the adapter.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTouch
import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.CheatSheetAdapter
import com.welvorio.welvorio.json.text
import com.welvorio.welvorio.json.toggle
import com.welvorio.welvorio.models.CheatSheetItem
import com.welvorio.welvorio.models.CheatSheetSelectionType
import com.welvorio.welvorio.AppColors
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl
import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener

class CheatSheetView @JvmOverloads constructor(

    context: Context,

    attrs: AttributeSet? = null,

    defStyleAttr: Int = 0

) : ConstraintLayout(context, attrs, defStyleAttr)
{

    @BindView(R.id.recycler_view)
    internal lateinit var recyclerView: RecyclerView

    @BindView(R.id.add_page)
    internal lateinit var addPage: TextView

    private lateinit var headerView: OneSheeterPromoView

    @BindView(R.id.cheat_sheet_header_container)
    internal lateinit var headerContainer: LinearLayout

    @BindView(R.id.exercise_range_prompt)
    internal lateinit var exerciseRangePrompt: TextView

    @BindView(R.id.page_number_prompt)
    internal lateinit var pageNumberPrompt: TextView

    @BindView(R.id.page_number_edit_text)
    internal lateinit var pageNumber: EditText

    @BindView(R.id.exercise_range_edit_text)
    internal lateinit var rangeNumber: EditText

    @BindView(R.id.segmented_control)
    internal lateinit var segmentControl: SegmentedControl<String>

    @BindView(R.id.recycler_view_container)
    internal lateinit var recyclerContainer: RelativeLayout

    /**
     * Starts empty; the public items property reads straight through to this adapter's list, so
     * callers see additions and removals as they happen.
     */
    private val adapter: CheatSheetAdapter = CheatSheetAdapter(mutableListOf())
    /**
     * The order here must match the segment order, because a clicked segment's absolutePosition is
     * used as an index into this list.
     */
    private val selectionTypes = listOf(CheatSheetSelectionType.ALL, CheatSheetSelectionType.EVENS, CheatSheetSelectionType.ODDS)
    private var selectedType = CheatSheetSelectionType.ALL

    val items: MutableList<CheatSheetItem>
        get() = adapter.getItems()

    /**
     * Reading this before setHeaderData has run throws UninitializedPropertyAccessException, so
     * adding an item first fails.
     */
    private lateinit var isbn: String

    init {
        LayoutInflater.from(context).inflate(R.layout.cheat_sheet_input_view, this, true)
        ButterKnife.bind(this)

        // Both prompts start hidden and appear only once their field has text.
        exerciseRangePrompt.toggle(false)
        pageNumberPrompt.toggle(false)

        pageNumber.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Any edit marks the prompt orange, and the toggle hides it again when the field
                // is emptied. The focus listener below restores the dark colour.
                pageNumberPrompt.setTextColor(AppColors.orange)
                pageNumberPrompt.toggle(pageNumber.text.isNotEmpty())
            }

            override fun afterTextChanged(editable: Editable?)
            {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int)
            {
            }
        })
        pageNumber.onFocusChangeListener = object : View.OnFocusChangeListener
        {
            override fun onFocusChange(view: View?, hasFocus: Boolean)
            {
                if (!hasFocus)
                {
                    pageNumberPrompt.setTextColor(AppColors.blackAlpha85)
                }
            }
        }

        rangeNumber.addTextChangedListener(object : TextWatcher
        {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int)
            {
                exerciseRangePrompt.setTextColor(AppColors.orange)
                exerciseRangePrompt.toggle(rangeNumber.text.isNotEmpty())
            }

            override fun afterTextChanged(editable: Editable?)
            {
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int)
            {
            }
        })
        rangeNumber.onFocusChangeListener = object : View.OnFocusChangeListener
        {
            override fun onFocusChange(view: View?, hasFocus: Boolean)
            {
                if (!hasFocus)
                {
                    exerciseRangePrompt.setTextColor(AppColors.blackAlpha85)
                }
            }
        }

        // Segment labels are the types' toString values, added in list order, so position 0 is
        // ALL, 1 is EVENS and 2 is ODDS.
        val types = selectionTypes.map { it.toString() }
        segmentControl.addSegments(types)
        segmentControl.setStrokeWidth(2)
        segmentControl.addOnSegmentClickListener(object : OnSegmentClickListener<String>
        {
            override fun onSegmentClick(segmentViewHolder: SegmentViewHolder<String>)
            {
                val index = segmentViewHolder.absolutePosition
                val type = selectionTypes[index]
                selectedType = type
            }
        })
        // selectedType is assigned directly as well, so it matches the highlighted segment before
        // the user clicks any segment.
        val index = selectionTypes.indexOf(CheatSheetSelectionType.ALL)
        segmentControl.setSelectedSegment(index)
        selectedType = CheatSheetSelectionType.ALL

        val layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        // The divider drawable is plain white.
        dividerItemDecoration.setDrawable(ColorDrawable(Color.WHITE))
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.setAdapter(adapter)
        recyclerView.setHasFixedSize(false)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // The adapter reports a selection as a pair; only its first part, the index, is used to
        // remove that row.
        adapter setItemSelectionListener { (index, _) -> adapter.removeItem(index); invalidate() }
    }

    private fun createItem(): CheatSheetItem
    {
        // The page and range are passed as entered. isInputValid is what keeps empty or
        // whitespace-only values out.
        return CheatSheetItem(isbn, pageNumber.text(), rangeNumber.text(), selectedType)
    }

    private fun isInputValid(): Boolean
    {
        // isBlank also covers empty text, so a field holding only spaces, such as "  ", fails this
        // check just as an empty one does.
        return pageNumber.text.isNotEmpty() && !pageNumber.text.isBlank() && rangeNumber.text.isNotEmpty() && !rangeNumber.text.isBlank()
    }

    /**
     * The pair's first value is the image URL and its second is the isbn. Each call adds one more
     * header view to the container, so calling this twice shows two headers.
     */
    fun setHeaderData(input: Pair<String, String>)
    {
        val imageUrl = input.first
        isbn = input.second
        headerView = OneSheeterPromoView(context, imageUrl)
        headerContainer.addView(headerView)
    }

    @OnClick(R.id.add_page_container)
    internal fun onClickAddPage()
    {
        // submitItem repeats this check. The completion block, which clears both fields and their
        // prompts, runs only when an item was actually added.
        if (isInputValid())
        {
            submitItem {
                pageNumberPrompt.toggle(false)
                exerciseRangePrompt.toggle(false)

                pageNumber.text.clear()
                rangeNumber.text.clear()

                // Focus goes back to the page field so the next entry can be typed straight away.
                pageNumber.requestFocus()
            }
        }
    }

    /**
     * The completion block runs after the item is added and logged. It is skipped entirely when
     * either field is empty or blank.
     */
    fun submitItem(completion: () -> Unit)
    {
        if (isInputValid())
        {
            val item = createItem()
            adapter addItem item
            timber.log.Timber.d("Add Page $item")
            completion()
        }
    }


    /**
     * Returning true consumes each touch that reaches this listener, so the recycler view's own
     * touch handling is skipped for it.
     */
    @OnTouch(R.id.recycler_view)
    internal fun onTouchRecyclerView(view: View, motion: MotionEvent): Boolean
    {
        return true
    }

    fun reset()
    {
        // Detaching the adapter after clearing leaves the recycler showing nothing. Items added
        // later go into the adapter but are not displayed, because nothing here reattaches it.
        adapter.clear()
        recyclerView.adapter = null
    }
}
