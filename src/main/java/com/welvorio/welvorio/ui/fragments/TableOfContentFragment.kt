/*
 * Lists a chapter's sections in a divided vertical list and reports section taps to the host.
 * Sections arrive through the arguments bundle written by newInstance and are loaded into the
 * adapter in onCreate, before the view exists. onResume then shows the list or the placeholder
 * based on the adapter's item count. The host is set through FragmentHostAware and cleared in
 * onDetach along with the adapter, and an optional touch callback lets the host react to touches
 * on the list without consuming them.
 */
package com.welvorio.welvorio.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnTouch
import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.SectionAdapter
import com.welvorio.welvorio.libs.FragmentCallbacks
import com.welvorio.welvorio.libs.FragmentHostAware
import com.welvorio.welvorio.models.Section
import timber.log.Timber

class TableOfContentFragment : Fragment(), FragmentHostAware {

    /**
     * A single adapter serves the fragment's whole lifetime. It is created empty and filled in
     * onCreate, so it survives view recreation.
     */
    private val adapter = SectionAdapter(mutableListOf())
    /**
     * Can only be set through setFragmentHost, and stays null until a host is attached or after it
     * is cleared.
     */
    var listener: FragmentCallbacks? = null
        private set
    private var onTouchCallback: (() -> Unit)? = null

    @BindView(R.id.fragment_chapter_section_noContentLayout)
    lateinit var noContentLayout: LinearLayout
    @BindView(R.id.fragment_chapter_section_recyclerView)
    lateinit var recyclerView: RecyclerView

    fun setOnTouchCallback(onTouchCallback: (() -> Unit)?) {
        this.onTouchCallback = onTouchCallback
    }

    override fun setFragmentHost(fragmentCallbacks: FragmentCallbacks?) {
        this.listener = fragmentCallbacks
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachFragmentHost(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key gives an empty list, which leaves the adapter empty so onResume
        // shows the placeholder.
        val sections = arguments?.getParcelableArrayList<Section>("chapter_section_fragment_is_getting_a_list_of_sections_from_bundle")?.toList() ?: emptyList()
        Timber.d("toc page loads with that # of sections: ${sections.size}")
        adapter.updateSections(sections)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, not only once when the view is created.
        if (adapter.itemCount > 0) {
            recyclerView.visibility = View.VISIBLE
            noContentLayout.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            noContentLayout.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chapter_section , container, false)
        ButterKnife.bind(this, view)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.let {
            it.layoutManager = layoutManager
            it.adapter = adapter
            it.setHasFixedSize(true)
            it.addItemDecoration(DividerItemDecoration(it.context, layoutManager.orientation))
        }
        // Null items are ignored. A tap made while no host is set is silently dropped.
        adapter.setOnSectionClickListener { item: Section? ->
            if (item != null) {
                listener?.onFragmentChanged(this, item)
            }
        }
        return view
    }

    @OnTouch(R.id.fragment_chapter_section_recyclerView)
    internal fun onTouchRecyclerView(view: View, event: MotionEvent): Boolean {
        onTouchCallback?.invoke()
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks.
        return false
    }

    override fun onDetach() {
        // The host is cleared and the adapter released before the superclass detaches.
        clearFragmentHost()
        adapter.release()
        recyclerView.adapter = null
        super.onDetach()
    }

    companion object Factory {
        fun newInstance(sections: List<Section>): TableOfContentFragment {
            val fragment = TableOfContentFragment()
            val arguments = Bundle()
            // The list is copied into an ArrayList because putParcelableArrayList requires that
            // type.
            arguments.putParcelableArrayList("chapter_section_fragment_is_getting_a_list_of_sections_from_bundle", ArrayList(sections))
            fragment.arguments = arguments
            return fragment
        }
    }
}
