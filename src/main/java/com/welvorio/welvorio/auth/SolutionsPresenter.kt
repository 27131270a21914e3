/*
 * Feeds solution lists to a SolutionAdapter and reports completion of the exercise named in the
 * bundle. In init, the subscription status from AccountManager is combined with every list later
 * published through solutionsSubject. Each list is converted to contents with that flag before it
 * reaches the adapter. onResume reads the exercise from the bundle and calls markExerciseComplete,
 * then routes the result's value to dataSubject and its error to errorSubject.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import android.os.Parcelable
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.adapters.SolutionAdapter
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.Content
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.Solution
import com.welvorio.welvorio.models.toContents
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SolutionsPresenter(
    private val apiClient: RemoteApi,
    private val accountManager: AccountManager
) : AuthViewModel<Exercise>() {
    var solutionsSubject: BehaviorSubject<List<Solution>> = BehaviorSubject.create()
        private set
    var contentAdapter = SolutionAdapter(mutableListOf<Content>())
        private set

    init {
        // Because solutionsSubject is a BehaviorSubject, a list published before the status
        // arrives is still delivered, since the latest list is replayed on subscription.
        val subscription = accountManager.hasSubscription()
            .subscribeOn(Schedulers.io())
            .flatMap { isPro ->
                solutionsSubject.map(ProFlagMapper(isPro)) }
            .subscribe { (items, isUserPro) ->
                contentAdapter.updateSolutions(
                    items.toContents(isUserPro)
                )
            }

        disposables.add(subscription)
    }

    override fun onReset() {
        super.onReset()
        solutionsSubject = BehaviorSubject.create()
        contentAdapter.reset()
    }

    override fun onResume() {
        val subscription = bundleSubject
            .subscribeOn(Schedulers.io())
            .map(FocusExerciseExtractor.instance)
            .flatMap { exercise ->
                apiClient.markExerciseComplete(exercise!!)
            }
            .subscribe { result ->
                result.value?.let { dataSubject.onNext(it) }
                // Value and error are checked separately, so a result carrying both feeds both
                // subjects, and one carrying neither emits nothing.
                result.error?.let { errorSubject.onNext(it) }
            }

        disposables.add(subscription)
    }

    fun publishSolutions(solutions: List<Solution>) {
        solutionsSubject.onNext(solutions)
    }

    fun setProUser(isPro: Boolean) {
        contentAdapter.publishAdVisibility(isPro)
    }

    class ProFlagMapper(private val isPro: Boolean) : Function<List<Solution>, Pair<List<Solution>, Boolean>> {
        override fun apply(solutions: List<Solution>): Pair<List<Solution>, Boolean> {
            return solutions to isPro
        }
    }

    class FocusExerciseExtractor : Function<Bundle, Exercise?> {

        companion object {
            val instance = FocusExerciseExtractor()
        }

        /**
         * Returns null when the key is absent or holds a parcelable of another type.
         */
        override fun apply(bundle: Bundle): Exercise? =
            bundle.getParcelable<Parcelable>("com.welvorio.welvorio.invoke.exercise.fragment.from.viewpager") as? Exercise

    }
}
