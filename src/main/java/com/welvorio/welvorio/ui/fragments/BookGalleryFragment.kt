/*
 * Shows a list of books in a grid, forwards open and delete actions to the hosting activity, and
 * shows a banner ad only while the user has no subscription. The books come from the fragment
 * arguments and reach the adapter in onCreate. The click, long-press and delete handlers are set
 * in onCreateView. onStart builds the grid, picking the column count from the screen width, and
 * subscribes to subscription status. onStop clears that subscription again. The listener is taken
 * from the activity in onActivityCreated and dropped in onDestroyView.
 */
package com.welvorio.welvorio.ui.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.adstack.SEAdView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.adapters.BookGalleryAdapter
import com.welvorio.welvorio.adapters.PlanDescriptionAction
import com.welvorio.welvorio.json.dpToPx
import com.welvorio.welvorio.models.Book
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.math.floor
import org.koin.android.ext.android.inject

internal class BookGalleryFragment : Fragment() {
    @BindView(R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.fragment_book_gallery_ad_container)
    lateinit var adContainer: RelativeLayout

    @BindView(R.id.banner_ad_view)
    lateinit var bannerAdView: SEAdView

    /**
     * Null unless the activity implements BookGalleryListener, in which case opens and deletions
     * are simply not reported.
     */
    private var listener: BookGalleryListener? = null
    private var gridLayoutManager: GridLayoutManager? = null
    private val adapter = BookGalleryAdapter(mutableListOf())
    /**
     * Holds the subscription-status subscription. onStop calls clear rather than dispose, so the
     * same container accepts a new subscription on the next onStart.
     */
    private val disposables = CompositeDisposable()

    private val userService: AccountManager by inject()

    companion object BookGalleryFactory {
        private const val argsKey = "com.welvorio.welvorio.book.gallery.fragment.books.args"

        fun newInstance(books: List<Book>): BookGalleryFragment {
            return BookGalleryFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelableArrayList(argsKey, ArrayList(books))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing list give an empty gallery instead of a failure.
        val books = arguments?.getParcelableArrayList<Book>(argsKey)?.toList()
            ?: listOf()

        adapter.setItems(books.toMutableList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_book_gallery, container, false)
        ButterKnife.bind(this, view)

        // The handler maps the clicked position to a book through getItem. Nothing is sent when
        // getItem yields null.
        adapter.setOnBookClick { position, _ ->
            adapter.getItem(position)?.let { listener?.onOpenBook(it) }
        }

        // Shows the long-press view and starts the shake animation on the pressed item, then
        // returns true.
        adapter.setOnShakeAnimation { _, viewHolder ->
            viewHolder.showLongPressView()
            val animation = AnimationUtils.loadAnimation(view.context, R.anim.shake)
            viewHolder.itemView.startAnimation(animation)
            true
        }

        // Only the DELETE action is handled; other actions are ignored.
        adapter.setOnBookAction { action, positionAndBook ->
            if (action == PlanDescriptionAction.DELETE) {
                // The book is read before removeAt so the listener still receives it.
                // positionAndBook.first is the adapter index.
                adapter.getItem(positionAndBook.first)?.let {
                    adapter.removeAt(positionAndBook.first)
                    listener?.onDismissBook(it)
                }
            }
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // The grid is rebuilt on every start, so the column count follows the current screen
        // width, for example after a rotation.
        context?.let {
            setupGrid(it)
        }
        subscribeToProStatus()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (activity is BookGalleryListener) {
            listener = (activity as BookGalleryListener)
        }
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
        // The ad is destroyed on every stop. The next onStart resubscribes, which calls
        // setOnPageChange again if the user still has no subscription.
        bannerAdView.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
        bannerAdView.destroy()
        adapter.clear()
    }

    private fun subscribeToProStatus() {
        // Status is fetched on the io scheduler and delivered on the main thread, because every
        // emission touches views.
        val subscription = userService.hasSubscription()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // With a subscription the bottom padding is 0. Without one it is 70 dp converted
                // to pixels, so the list keeps bottom space while the ad container is visible.
                val paddingBottom = if (it) {
                    0
                } else {
                    70.dpToPx()
                }

                recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, paddingBottom)

                if (!it) {
                    adContainer.visibility = View.VISIBLE
                    bannerAdView.setOnPageChange()
                } else {
                    adContainer.visibility = View.GONE
                    bannerAdView.destroy()
                }
            }
        disposables.add(subscription)
    }

    private fun setupGrid(context: Context) {
        // This is the full display width in pixels. getDimension also returns pixels, so the
        // division compares like units.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        // As many columns as whole cells (width plus margin) fit across the screen
        val spans = maxOf(1, floor(screenWidth / (resources.getDimension(R.dimen.book_gallery_cell_view_width) + resources.getDimension(R.dimen.book_gallery_cell_view_margin))).toInt())
        gridLayoutManager = GridLayoutManager(context, spans)
        recyclerView.layoutManager = gridLayoutManager
        // The adapter is attached here rather than in onCreateView, so the grid shows nothing
        // until onStart runs.
        recyclerView.adapter = adapter
    }
}
