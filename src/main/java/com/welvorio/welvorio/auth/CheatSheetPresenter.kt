/*
 * Reads a book's ISBN and image URL from the screen arguments and looks up exercises for the
 * cheat-sheet items the view supplies. Both pipelines are wired once in init. The bundle feeds
 * dataSubject with the pair (image URL, ISBN). Each list pushed through setInputs triggers an API
 * call, and the result becomes an (exercise, group) pair on exerciseSubject. API errors and empty
 * results go to errorSubject.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.api.messageForStatus
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.models.CheatSheetItem
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseGroup
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

internal class CheatSheetPresenter(
    private val apiClient: RemoteApi
) : AuthViewModel<Pair<String?, String?>>() {

    /**
     * A BehaviorSubject, so a view that subscribes late to getExercises still gets the most recent
     * pair.
     */
    private val exerciseSubject: BehaviorSubject<Pair<Exercise, ExerciseGroup>> =
        BehaviorSubject.create()

    private var inputs: BehaviorSubject<List<CheatSheetItem>> = BehaviorSubject.create()
    private var isbn: String? = null

    init {
        disposables.add(
            bundleObservable
                .subscribeOn(Schedulers.io())
                .map { it.readBookArgs() }
                .observeOn(Schedulers.io())
                .subscribe { (bookIsbn, imageUrl) ->
                    this.isbn = bookIsbn
                    // dataSubject gets (image URL, ISBN). Nothing is emitted unless both are present.
                    if (bookIsbn != null && imageUrl != null) {
                        dataSubject.onNext(Pair(imageUrl, bookIsbn))
                    }
                }
        )

        disposables.add(
            inputs
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // flatMap lets several requests run at once, so results can arrive out of
                    // order when inputs are set in quick succession.
                    apiClient.getExercisesForCheatSheet(it)
                }
                .compose(identity())
                .subscribe {
                    it?.value?.let { exercises ->
                        // No exercises back is a not-found error, which the screen tracks and shows.
                        if (exercises.isEmpty()) return@let errorSubject.onNext(messageForStatus(404).toError())
                        // The group takes its label from the first exercise's section name, id and
                        // name, and holds every returned exercise, including that first one.
                        val exercise = exercises.first()
                        val group = ExerciseGroup(
                            exercise.sectionName,
                            exercise.id.toInt(),
                            exercise.name,
                            exercises
                        )
                        exerciseSubject.onNext(Pair(exercise, group))
                    }
                    it?.error?.let { errorSubject.onNext(it) }
                }
        )
    }

    override fun onReset() {
        super.onReset()
        disposables.dispose()
        // A fresh subject means the last pushed list is not replayed to new subscribers.
        inputs = BehaviorSubject.create()
    }

    private fun Bundle.readBookArgs(): Pair<String?, String?> {
        val imageUrl = getString("com.welvorio.welvorio.cheat.sheet.book.image.url")
        val isbn = getString("com.welvorio.welvorio.cheat.sheet.book.isbn")
        // The order here is (ISBN, image URL), the reverse of the pair sent on dataSubject.
        return Pair(isbn, imageUrl)
    }

    fun setInputs(inputs: List<CheatSheetItem>) = this.inputs.onNext(inputs)

    fun getExercises(): Observable<Pair<Exercise, ExerciseGroup>> = exerciseSubject
}
