/*
 * Shows a vertical list of comments passed in through the fragment arguments. newInstance stores
 * the comments, and onCreate hands them to the adapter. onCreateView only inflates and binds the
 * view; onStart attaches the layout manager and adapter. onDestroyView clears the adapter.
 */
package com.welvorio.welvorio.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.CommentsAdapter
import com.welvorio.welvorio.models.Comment

internal class CommentsFragment : Fragment() {
    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    /**
     * Lives with the fragment, so the comments loaded in onCreate are ready before the view
     * exists.
     */
    private val adapter = CommentsAdapter(mutableListOf())

    companion object CommentsFactory {
        private const val argsKey = "com.welvorio.welvorio.book.gallery.fragment.comments.args"

        fun newInstance(comments: List<Comment>): CommentsFragment {
            return CommentsFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelableArrayList(argsKey, ArrayList(comments))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing list leave the adapter with an empty list.
        val comments = arguments?.getParcelableArrayList<Comment>(argsKey)?.toList()
            ?: listOf()

        adapter.setItems(comments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_comments, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onStart() {
        super.onStart()
        // The RecyclerView is set up again on every start; this needs the view bound in
        // onCreateView first.
        context?.let {
            setupRecyclerView(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter.clear()
    }

    private fun setupRecyclerView(context: Context) {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Tells the RecyclerView that its own size may change as the content changes.
        recyclerView.setHasFixedSize(false)
    }
}
