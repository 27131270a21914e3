/*
 * Lists solutions mixed with medium and banner ad rows, and the view type number from each content
 * type decides both which holder is created and how it is bound. Solution rows report rating and
 * comment taps by position, and the adapter passes them, together with the solution, to one
 * callback. Ad rows subscribe to a shared BehaviorSubject, so publishAdVisibility updates every
 * bound ad, and a newly bound ad gets the last published value right away. reset clears contents,
 * subscriptions and the callback, and replaces the subject.
 */
package com.welvorio.welvorio.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.models.Content
import com.welvorio.welvorio.models.ContentType
import com.welvorio.welvorio.models.Solution
import com.welvorio.welvorio.ui.viewholders.BannerAdSolutionViewHolder
import com.welvorio.welvorio.ui.viewholders.ExerciseSolutionViewHolder
import com.welvorio.welvorio.ui.viewholders.MediumAdSolutionViewHolder
import com.welvorio.welvorio.ui.viewholders.PositionListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

class SolutionAdapter(items: MutableList<Content>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PositionListener {
    private val contents = items
    private val disposables = CompositeDisposable()
    /**
     * This is a var so reset can put in a fresh subject that remembers no earlier visibility.
     */
    private var adVisibility: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private var callback: ((SolutionAction, Pair<Solution, Int>) -> Unit)? = null

    enum class SolutionAction {
        RATING, COMMENT
    }

    override fun onRatingSelected(position: Int) {
        // Rows without a solution, such as ad rows, trigger no callback.
        val solution = contents[position].solution ?: return
        callback?.invoke(SolutionAction.RATING, Pair(solution, position))
    }

    override fun onCommentsSelected(position: Int) {
        val solution = contents[position].solution ?: return
        callback?.invoke(SolutionAction.COMMENT, Pair(solution, position))
    }

    fun reset() {
        adVisibility = BehaviorSubject.create()
        disposables.clear()

        contents.clear()
        notifyDataSetChanged()
        callback = null
    }

    /**
     * This replaces the rows rather than appending. Because contents is the list given to the
     * constructor, the caller's list changes as well.
     */
    fun updateSolutions(solutions: List<Content>) {
        contents.clear()
        solutions.forEach { contents.add(it) }

        notifyDataSetChanged()
    }

    fun getAdVisibility(): Observable<Boolean> = adVisibility

    fun setCallback(callback: ((SolutionAction, Pair<Solution, Int>) -> Unit)?) {
        this.callback = callback
    }

    fun publishAdVisibility(visible: Boolean) {
        adVisibility.onNext(visible)
    }

    override fun getItemCount(): Int = contents.size

    // 1: medium ad, 2: banner ad, 3: solution
    override fun getItemViewType(position: Int): Int =
        when (contents[position].contentType) {
            ContentType.MEDIUM_AD -> 1
            ContentType.BANNER_AD -> 2
            else -> 3
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by the holder's view type, and any type other than 3 or 1 is bound as
        // a banner.
        if (holder.itemViewType == 3) {
            (holder as? ExerciseSolutionViewHolder)?.let {
                contents[position].solution?.let { solution ->
                    it.bind(solution)
                    it.setListener(this)
                }
            }
        } else if (holder.itemViewType == 1) {
            (holder as? MediumAdSolutionViewHolder)?.let {
                // The subscription stays in disposables until reset clears them, and the subject
                // replays the latest visibility at once.
                disposables.add(
                    getAdVisibility().subscribe { visible -> it.setAdVisible(visible) }
                )
            }
        } else {
            (holder as? BannerAdSolutionViewHolder)?.let {
                disposables.add(
                    getAdVisibility().subscribe { visible -> it.setAdVisible(visible) }
                )
            }
        }
    }

    /**
     * An unknown view type falls back to the medium ad holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            3 -> ExerciseSolutionViewHolder.create(parent)
            2 -> BannerAdSolutionViewHolder.create(parent)
            else -> MediumAdSolutionViewHolder.create(parent)
        }

    /**
     * The as? casts let one method handle every holder kind, and ad holders are hidden so a reused
     * one stays invisible until the next emission.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? ExerciseSolutionViewHolder)?.reset()
        (holder as? BannerAdSolutionViewHolder)?.setAdVisible(false)
        (holder as? MediumAdSolutionViewHolder)?.setAdVisible(false)
        super.onViewRecycled(holder)
    }
}
