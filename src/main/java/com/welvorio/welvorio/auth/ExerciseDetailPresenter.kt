/*
 * Turns the screen's launch bundle into the page index and exercise list for an exercise pager.
 * Each bundle is read twice, once for the focused exercise and once for its group, and zipping
 * pairs the two results. The subscriber stores the focus position in selectedIndex and emits it
 * with the list through dataSubject. initViewPager must run before viewPagerAdapter is read, since
 * that lateinit field is assigned only there.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.adapters.ExercisePagerAdapter
import com.welvorio.welvorio.libs.zipping
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ExerciseDetailPresenter(accountManager: AccountManager) :
    AuthViewModel<Pair<Int, List<Exercise>>>() {
    lateinit var viewPagerAdapter: ExercisePagerAdapter
    private var selectedIndex: Int = 0

    init {
        val focusExercise = bundleSubject
            .map { readFocusExercise(it) }
            .doOnNext(FocusExerciseLogger.instance)

        val groups = bundleSubject
            .map { readExerciseGroup(it) }
            .map(ExerciseListMapper.instance)
            .doOnNext(GroupSizeLogger.instance)

        val subscription = focusExercise.zipping(groups)
            .subscribeOn(Schedulers.io())
            .subscribe { (exercise, exercises) ->
                selectedIndex = exercises.indexOf(exercise)
                // indexOf compares with equals and yields -1 when no element matches, so a group
                // with no exercises emits the pair (-1, empty list).
                dataSubject.onNext(selectedIndex to exercises)
            }

        disposables.add(subscription)
    }

    fun initViewPager(fragmentManager: FragmentManager) {
        viewPagerAdapter = ExercisePagerAdapter(fragmentManager)
    }

    private fun readExerciseGroup(bundle: Bundle): ExerciseGroup {
        // A missing key or a parcelable of another type yields an empty ExerciseGroup() instead of
        // null.
        val exerciseGroup = bundle.getParcelable<Parcelable>(
            "com.welvorio.welvorio.exercise.detail.activity.exercise.group"
        ) as? ExerciseGroup ?: ExerciseGroup()

        return exerciseGroup
    }

    private fun readFocusExercise(bundle: Bundle): Exercise =
        bundle.getParcelable<Parcelable>(
            "com.welvorio.welvorio.exercise.detail.activity.focus.exercise"
        ) as? Exercise ?: Exercise()

    class FocusExerciseLogger : Consumer<Exercise> {
        override fun accept(exercise: Exercise) {
            Timber.d("focus exercise # ${exercise.name}")
        }

        companion object {
            val instance = FocusExerciseLogger()
        }
    }

    class ExerciseListMapper : Function<ExerciseGroup, List<Exercise>> {
        override fun apply(exerciseGroup: ExerciseGroup): List<Exercise> {
            // A group whose exercises field is null maps to an empty list, so downstream code
            // never receives null.
            return exerciseGroup.exercises ?: emptyList()
        }

        companion object {
            val instance = ExerciseListMapper()
        }
    }

    class GroupSizeLogger : Consumer<List<Exercise>> {
        override fun accept(exercises: List<Exercise>) {
            Timber.d("group exercises count # ${exercises.size}")
        }

        companion object {
            val instance = GroupSizeLogger()
        }
    }
}
