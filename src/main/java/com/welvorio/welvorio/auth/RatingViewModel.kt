/*
 * Turns a Bundle from bundleSubject into a (solution id, rating) pair kept in input, which
 * ratingInput, solutionIdStream and ratingValueStream read from. The user's chosen score arrives
 * separately through pushRating into rating. submitRating checks that score, pairs the bundle's
 * solution id with the JWT token and calls rateExercise, then reports success on dataSubject and
 * failures on errorSubject. pushRating must come before submitRating, or rating is still 0 and
 * validation fails.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.failRetry
import com.welvorio.welvorio.libs.zipping
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class RatingViewModel(private val apiClient: RemoteApi,
                      private val accountManager: AccountManager) : AuthViewModel<Any>() {
    /**
     * Written only by the polling subscription in init; distinctUntilChanged means it changes only
     * when the login state actually flips.
     */
    private var loggedIn = false
    /**
     * Starts at 0, which isRatingValid rejects, so submitRating reports an error until pushRating
     * supplies a value from 1 to 5.
     */
    private var rating = 0
    /**
     * A BehaviorSubject replays the latest pair, so streams subscribed after the bundle arrived
     * still see its values.
     */
    private var input: BehaviorSubject<Pair<Int, Double>> = BehaviorSubject.create()
    private var ratingSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    init {
        bundleSubject.subscribeOn(Schedulers.computation())
                .map(BundleToRatingInput)
                .subscribe(input)

        // Asks accountManager again every 30 ms and flattens each answer into one stream of login
        // states.
        val checkLoggedIn = Observable.interval(30, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .flatMap { accountManager.isLoggedIn() }
                .distinctUntilChanged()
                .subscribe { loggedIn = it }
        disposables.add(checkLoggedIn)

        val ratingObserver = ratingSubject.subscribe { rating = it }
        disposables.add(ratingObserver)
    }

    /**
     * A missing key yields the Bundle defaults: 0 for the id and 0.0 for the rating.
     */
    object BundleToRatingInput : Function<Bundle, Pair<Int, Double>> {
        override fun apply(it: Bundle): Pair<Int, Double> = Pair(
                it.getInt("com.welvorio.welvorio.rating.activity.solution_id.arg"),
                it.getDouble("com.welvorio.welvorio.rating.activity.rating.arg")
        )
    }

    private fun solutionIdStream(): Observable<Int> = input
            .map(SolutionIdExtractor)

    val ratingInput: Observable<Pair<Int, Double>>
        get() = input

    object SolutionIdExtractor : Function<Pair<Int, Double>, Int> {
        override fun apply(it: Pair<Int, Double>): Int = it.first
    }

    fun submitRating() {
        // Bounds are inclusive: 1 and 5 pass, while 0 and 6 fail.
        if (!isRatingValid) {
            errorSubject.onNext(
                    "Rating should be from 1 to 5, please try again.".toError())
            return
        }

        // The latest solution id is zipped with the token, and the Int score is sent as a Float.
        // Errors reach errorSubject before failRetry is applied.
        val disposable = solutionIdStream()
                .zipping(accountManager.getJwtAuthorizationToken())
                .subscribeOn(Schedulers.computation())
                .flatMap { apiClient.rateExercise(it.first, it.second, rating.toFloat()) }
                .doOnError { errorSubject.onNext(it) }
                .compose(failRetry())
                .subscribe { dataSubject.onNext(Unit) }
        disposables.add(disposable)
    }

    fun pushRating(value: Int) = ratingSubject.onNext(value)

    val ratingValueStream: Observable<Double>
        get() = input
                .map(RatingValueExtractor)

    fun getAccountManager(): AccountManager {
        return accountManager
    }

    val isLoggedIn: Boolean
        get() = loggedIn

    val isRatingValid: Boolean
        get() = 1 <= rating && 5 >= rating

    object RatingValueExtractor : Function<Pair<Int, Double>, Double> {
        override fun apply(it: Pair<Int, Double>): Double = it.second
    }

    /**
     * Fresh subjects mean later subscribers do not get values replayed from before the reset.
     */
    override fun onReset() {
        super.onReset()
        input = BehaviorSubject.create()
        ratingSubject = BehaviorSubject.create()
    }
}
