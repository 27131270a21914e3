/*
 * Looks up a book by ISBN and, when the server says it has no such book, files a request for it
 * instead. The init block starts background subscriptions that fill one shared JSON body with the
 * device id, the last known location and the id of a signed-in non-anonymous user. setIsbn adds
 * the ISBN to that body and triggers the lookup. A found book goes to dataSubject. An error whose
 * message matches the empty-result text sets notFound, fires submitSubject so the body is sent as
 * feedback, and emits a friendly message on errorSubject.
 */
package com.welvorio.welvorio.auth

import android.location.Location
import com.patloew.rxlocation.RxLocation
import com.welvorio.welvorio.AccountManager
import com.welvorio.welvorio.DeviceIdProvider
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.json.toError
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.models.Book
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

class BookRequestViewModel(private val apiClient: RemoteApi,
                           private val accountManager: AccountManager,
                           private val location: RxLocation,
                           private val device: DeviceIdProvider
) : AuthViewModel<Book>() {

    private lateinit var isbn: String
    /**
     * Set only on the not-found path or through setNotFound; getTitle reads it to choose the
     * dialog title.
     */
    private var notFound = false
    /**
     * Shared by all the init subscriptions, each adding its own keys from a background thread;
     * onReset swaps in an empty object.
     */
    private var requestBody = JSONObject()
    private var isbnSubject: BehaviorSubject<String> = BehaviorSubject.create()
    /**
     * Each Unit pushed here sends requestBody once through submitFeedback; the subscription exists
     * from init, so no emission is missed.
     */
    private var submitSubject = BehaviorSubject.create<Unit>()

    init {
        device
            .getDeviceIdentifier()
            .subscribeOn(Schedulers.io())
            .subscribe { deviceId ->
                requestBody.put("device_unique_identifier", deviceId)
            }.let(disposables::add)

        location
            .location()
            .lastLocation()
            .toObservable()
            // Without a location (no permission or no fix) the request goes without one.
            .onErrorResumeNext(Observable.empty<Location>())
            .subscribeOn(Schedulers.io())
            .map(LocationToLatLng)
            .subscribe {
                requestBody.put("latitude", it.first)
                requestBody.put("longitude", it.second)
            }.let(disposables::add)

        accountManager
            .currentUser()
            .subscribeOn(Schedulers.io())
            .filter(NonAnonymousFilter)
            .subscribe { user ->
                user.id?.let {
                    val intId = it.toInt()
                    requestBody.put("user_id", intId)
                }
            }.let(disposables::add)

        // Each ISBN pushed by setIsbn is looked up with getBook; value and error are checked
        // separately, so a result with both feeds both subjects.
        isbnSubject
            .subscribeOn(Schedulers.io())
            .flatMap { apiClient.getBook(it) }
            .subscribe { result ->
                result.value?.let { dataSubject.onNext(it) }
                result.error?.let {
                    // An unknown book is reported back as a request for it
                    if (checkNotFound(it)) {
                        // notFound is set before the error is published, so an observer that calls
                        // getTitle on that error already gets the not-found title.
                        notFound = true
                        submitSubject.onNext(Unit)
                        errorSubject.onNext(getNotFoundMessage().toError())
                    } else {
                        errorSubject.onNext(it)
                    }
                }
            }
            .let(disposables::add)

        // Each emission starts a new submitFeedback call, and the response is ignored because
        // subscribe takes no handlers.
        submitSubject
            .flatMap {
                apiClient.submitFeedback(requestBody)
            }
            .subscribeOn(Schedulers.io())
            .compose(identity())
            .subscribe()
            .let(disposables::add)

    }

    /**
     * Case-insensitive substring test against the empty-result message; a throwable with a null
     * message counts as not found = false.
     */
    private fun checkNotFound(throwable: Throwable): Boolean =
        throwable.message?.contains(getEmptyResultMessage(), true) ?: false

    fun getNotFound(): Boolean = notFound

    /**
     * Must run before getIsbn, because isbn is lateinit and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    fun setIsbn(value: String) {
        this.isbn = value
        requestBody.put("isbn", value)
        isbnSubject.onNext(value)
    }

    fun getIsbn() = isbn

    fun setNotFound(value: Boolean) {
        notFound = value
    }

    /**
     * Replaces the data, error and ISBN subjects and empties the request body, in addition to the
     * base reset.
     */
    override fun onReset() {
        super.onReset()
        dataSubject = BehaviorSubject.create()
        errorSubject = BehaviorSubject.create()
        isbnSubject = BehaviorSubject.create()
        requestBody = JSONObject()
    }

    /**
     * For example, after a not-found error this returns "Oh No!", and for any other error "Error".
     */
    fun getTitle(): String {
        return if (notFound) {
            "Oh No!"
        } else {
            "Error"
        }
    }

    fun getAccountManager(): AccountManager = accountManager

    private fun getNotFoundMessage(): String {
        return "Your book isn't on Bookwise yet. " +
            "But we've received your request and we'll get this book up as soon as we can."
    }

    private fun getEmptyResultMessage(): String {
        return "Could not find any resources for this particular request, please try again."
    }

}
