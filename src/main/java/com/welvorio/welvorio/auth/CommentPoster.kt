/*
 * Posts a comment on a solution whose id comes from the screen's bundle. The init block maps each
 * bundle to an int id and feeds it into solutionIdSubject. postComment pairs that id with a JWT
 * from AccountManager and calls the API. Success is signalled by pushing Unit into dataSubject,
 * while failures and empty input go to errorSubject.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.libs.zipping
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class CommentPoster(
    private val apiClient: RemoteApi,
    private val accountManager: AccountManager
) : AuthViewModel<Any>() {
    private var solutionIdSubject = BehaviorSubject.create<Int>()

    init {
        bundleSubject
            .subscribeOn(Schedulers.io())
            .map(SolutionIdMapper.instance)
            .subscribe(solutionIdSubject)
    }

    override fun onReset() {
        super.onReset()
        solutionIdSubject = BehaviorSubject.create()
    }

    fun postComment(text: String) {
        // Only an empty string is rejected; text made only of spaces still goes to the API.
        if (text.isEmpty()) {
            errorSubject.onNext("Please write something".toError())
            return
        }

        val subscription = solutionIdSubject
            .zipping(accountManager.getJwtAuthorizationToken())
            .subscribeOn(Schedulers.io())
            .flatMap { (solutionId, jwt) ->
                apiClient.postComment(solutionId, text, jwt)
            }
            .doOnError { errorSubject.onNext(it) }
            .compose(identity())
            .subscribe {
                dataSubject.onNext(Unit)
            }

        disposables.add(subscription)
    }

    class SolutionIdMapper : Function<Bundle, Int> {
        override fun apply(t: Bundle): Int = extractSolutionId(t)

        /**
         * Bundle.getInt returns 0 when the key is absent, so a missing id is posted as solution 0.
         */
        private fun extractSolutionId(t: Bundle): Int =
            t.getInt("com.welvorio.welvorio.compose.comment.activity.solution_id.args")

        companion object {
            val instance: SolutionIdMapper = SolutionIdMapper()
        }
    }
}
