/*
 * Shows one exercise, with its header and solutions, inside ExerciseDetailActivity, driven by an
 * injected SolutionsPresenter. onCreateView binds the views, gives the fragment arguments to the
 * presenter and then subscribes to its data and error streams on the main thread. Each emitted
 * exercise sets the action bar title and header text, then shows either the solution list or the
 * empty placeholder. A separate stream from the presenter's adapter pairs visibility values with
 * exercises and, when visible, counts a view and logs analytics. Taps on comment or rating in the
 * adapter are sent back to the host activity by solution id.
 */
package com.welvorio.welvorio.ui.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.AnalyticsTracker
import com.welvorio.welvorio.R
import com.welvorio.welvorio.ViewCountPresenter
import com.welvorio.welvorio.adapters.SolutionAdapter
import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.analytics.ScreenName
import com.welvorio.welvorio.auth.SolutionsPresenter
import com.welvorio.welvorio.json.localizedMessage
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.Solution
import com.welvorio.welvorio.ui.activities.ExerciseDetailActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

class ExerciseDetailFragment : Fragment() {

    private val viewModel: SolutionsPresenter by inject()
    private val analytics: AnalyticsTracker by inject()
    private val eventTracker: ElektraController by inject()
    private val controller: ViewCountPresenter by inject()

    @BindView(R.id.fragment_detail_exercise_topBarLayout_chSecTextView)
    lateinit var chapterSectionTextView: TextView
    @BindView(R.id.fragment_detail_exercise_topBarLayout_exTextView)
    lateinit var exercisePageTextView: TextView
    @BindView(R.id.fragment_detail_exercise_topBarLayout_pgTextView)
    lateinit var pageTextView: TextView
    @BindView(R.id.fragment_detail_exercise_noContentLayout)
    lateinit var noContentLayout: LinearLayout
    @BindView(R.id.fragment_detail_exercise_recyclerView)
    lateinit var recyclerView: RecyclerView

    /**
     * With solutions, the presenter's adapter and a new vertical layout manager are attached on
     * every call. Without solutions, only visibility changes, so an adapter attached earlier stays
     * on the hidden list.
     */
    private fun setSolutionsVisible(solutionsFound: Boolean) {
        if (solutionsFound) {
            recyclerView.visibility = View.VISIBLE
            noContentLayout.visibility = View.GONE
            recyclerView.adapter = viewModel.contentAdapter
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.setHasFixedSize(false)
        } else {
            recyclerView.visibility = View.GONE
            noContentLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Nothing happens unless the host is ExerciseDetailActivity. A null or empty solutions list
     * shows the placeholder, and only a non-empty list is published, after the adapter has been
     * attached.
     */
    private fun showExercise(exercise: Exercise) {
        val activity = activity
        if (activity is ExerciseDetailActivity) {
            // A missing textbook gives an empty title instead of null.
            val exerciseTitle = exercise.textBook?.title ?: ""
            activity.setActionBarTitle(exerciseTitle)

            bindExerciseHeader(exercise)

            val solutions = exercise.solutions

            if (solutions != null && solutions.isNotEmpty()) {
                setSolutionsVisible(true)
                viewModel.publishSolutions(solutions)
            } else {
                setSolutionsVisible(false)
            }
        }
    }

    /**
     * The title falls back to "Error", and the dismiss button only closes the dialog.
     */
    private fun showErrorDialog(title: String = "Error", message: String) {
        AlertDialog
                .Builder(context, R.style.CustomAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("Dismiss") { _: DialogInterface, _: Int -> }
                .create()
                .show()
    }

    /**
     * Logs the view in two places: a named analytics event carrying id, name and page number, and
     * a page-view record for the ExerciseDetail screen keyed by exercise id.
     */
    private fun trackExerciseView(exercise: Exercise) {
        val params = Bundle().apply {
            putString("exercise_id", exercise.id)
            putString("exercise_name", exercise.name)
            putString("page_number", exercise.pageNumber)
        }
        analytics.logEvent("viewed_exercise", params)
        val model = eventTracker.createPageView(ScreenName.ExerciseDetail, exercise.id)
        eventTracker.addPageView(model)
    }

    /**
     * Null fields become empty strings, so text left from an earlier exercise is cleared.
     */
    private fun bindExerciseHeader(exercise: Exercise) {
        exercisePageTextView.text = exercise.name.orEmpty()
        chapterSectionTextView.text = exercise.sectionName.orEmpty()
        pageTextView.text = exercise.pageNumber.orEmpty()
    }

    override fun onPause() {
        super.onPause()
        // The presenter's pro flag is true only while this fragment is resumed.
        viewModel.setProUser(isPro = false)
    }

    override fun onResume() {
        super.onResume()
        viewModel.setProUser(isPro = true)
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_exercise_detail, container, false)
        ButterKnife.bind(this, rootView)

        // The arguments are handed over and the presenter resumed before any of the subscriptions
        // below exist.
        viewModel.emitBundle(arguments)
        viewModel.onResume()

        viewModel.dataObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { exercise -> showExercise(exercise) }
        viewModel.errorObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { throwable -> showErrorDialog(message = throwable.localizedMessage()) }
        // Each visibility change is paired with the exercises emitted afterwards
        viewModel.contentAdapter.getAdVisibility().subscribeOn(Schedulers.io()).distinct().flatMap {
            // distinct drops every repeated value, not just consecutive ones, so at most one true
            // and one false get through. Because flatMap keeps each inner stream alive, an
            // exercise emitted after true and then false yields (true, ex) and (false, ex), and
            // only the first counts a view.
            isViewVisible -> viewModel.dataObservable.map { exercise -> Pair(isViewVisible, exercise) } }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            if(it.first) {
                controller.incrementViewCountDebounced()
                trackExerciseView(it.second)
            }
        }
        viewModel.contentAdapter.setCallback { action, data ->
            val selectedSolution: Solution = data.first
            val activity: Activity? = activity
            if (activity is ExerciseDetailActivity) {
                // A solution with a null id ends the callback without opening comments or rating.
                val solutionId: Int = selectedSolution.id?.toInt() ?: return@setCallback
                when (action) {
                    SolutionAdapter.SolutionAction.COMMENT -> activity.openComments(solutionId)
                    SolutionAdapter.SolutionAction.RATING -> activity.openRating(solutionId, selectedSolution.rating)
                }
            }
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the adapter from the RecyclerView when the fragment is destroyed.
        recyclerView.adapter = null
    }

    companion object Factory {
        /**
         * The exercise is stored as a parcelable in the arguments under a fixed key.
         */
        fun newInstance(exercise: Exercise) = ExerciseDetailFragment().apply {
            val args = Bundle()
            // The presenter's emitBundle reads the exercise from this bundle.
            args.putParcelable("com.welvorio.welvorio.invoke.exercise.fragment.from.viewpager", exercise)
            arguments = args
        }
    }
}
