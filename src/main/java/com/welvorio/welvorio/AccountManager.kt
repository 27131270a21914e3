/*
 * Coordinates a user's account state across local DAO storage, a key-value store for tokens and
 * saved values, the remote API and the Facebook and Google sign-in clients. Most methods return
 * RxJava Observables that do nothing until subscribed, and calls to the server first read the
 * stored JWT and pass it along. Refreshing and syncing take the user and bookmarks from the
 * server, compare bookmark ISBNs with locally stored books, and fetch and insert books only when
 * those sets differ. Logging out clears local users, books and stored keys, signs out of Facebook
 * and Google, then signs out on the server, in that order.
 */
package com.welvorio.welvorio

import com.facebook.login.LoginManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.libs.identity
import com.welvorio.welvorio.models.Bookmark
import com.welvorio.welvorio.models.User
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.UserDao
import com.welvorio.welvorio.persistence.dao.currentUser
import com.welvorio.welvorio.persistence.dao.insertFrom
import com.welvorio.welvorio.persistence.dao.insertUser
import com.welvorio.welvorio.persistence.dao.removeAllLocalBooks
import com.welvorio.welvorio.persistence.dao.removeAllUsers
import com.welvorio.welvorio.persistence.dao.update
import com.welvorio.welvorio.persistence.entity.BookEntity
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import timber.log.Timber

class AccountManager(
        private val userDao: UserDao,
        private val bookDao: BookDao,
        private val apiClient: RemoteApi,
        private val keychainManager: StorageManager,
        val facebookManager: LoginManager,
        val googleManager: GoogleSignInHelper) {

    fun getResetPasswordDeepLinkData(): Observable<JSONObject> {
        return keychainManager.resetPasswordDeepLinkData()
    }

    fun saveResetPasswordData(value: String): Observable<Unit> {
        return keychainManager.insertSubscriptionToken(value)
    }

    // Fetches the user and bookmarks from the server and stores them locally; on error the user is logged out.
    fun refreshUser(): Observable<Unit> {
        return getJwtAuthorizationToken().subscribeOn(Schedulers.io())
                .compose(identity())
                .flatMap {
                    // A failed bookmark request ends this inner stream with no item rather than an
                    // error. Otherwise the emitted pair holds the user first and bookmarks second,
                    // and bookmarks are stored before the user is updated.
                    apiClient.getBookmarks(it).onErrorResumeNext { _: Throwable ->
                        logOut()
                        return@onErrorResumeNext Observable.empty()
                    }.doOnNext { Timber.d("user refreshed info: ${it.first} bookmarks count ${it.second.size}") }
                            .flatMap { userAndBookmark ->
                                insertNewBookmarks(userAndBookmark.second)
                                        .map { return@map userAndBookmark.first }
                            }
                            .flatMap { user -> userDao.update(user).map { user } }
                            .map { }
                }

    }

    fun setBookmark(isbn: String): Observable<Unit> {
        return getJwtAuthorizationToken()
                .compose(identity())
                .flatMap { apiClient.addBookToLibrary(isbn, it) }
    }

    /** Get user from local storage,
     * if error occurred will **return anonymous user**. */
    fun currentUser(): Observable<User> {
        // Runs on the io scheduler, so the DAO read and the fallback insert stay off the caller's
        // thread.
        return userDao.currentUser()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext { _: Throwable ->
                    val anonymous = User.anonymous()
                    return@onErrorResumeNext userDao.insertUser(anonymous).map { anonymous }
                }
    }

    fun hasCollegeSubscription(): Observable<Boolean> {
        return currentUser()
                .map {
                    return@map it.hasCollegeSubscription()
                }
    }

    fun isLoggedIn(): Observable<Boolean> {
        // Reads the DAO directly instead of through currentUser, so a read error reaches the
        // subscriber rather than falling back to an anonymous user.
        return userDao.currentUser()
                .map { !it.isAnonymous }
    }

    fun hasHighSchoolLegacyOrPremiumSubscription(): Observable<Boolean> {
        return currentUser()
                .map { it.hasHighSchoolLegacyOrPremiumSubscription() }
    }

    fun hasSubscription(): Observable<Boolean> {
        return currentUser()
                .map { it.hasSubscription() }
    }

    fun getJwtAuthorizationToken(): Observable<String> {
        return keychainManager.jwtAuthorizationToken()
    }

    fun getSavedEmail(): Observable<String> {
        return keychainManager.rememberUserEmail()
    }

    fun saveResetPasswordDeepLinkData(jsonObject: JSONObject): Observable<Unit> {
        return keychainManager.insertResetPasswordDeepLinkData(jsonObject)
    }

    fun saveToken(value: String): Observable<Unit> {
        return keychainManager.insertJWTAuthorizationToken(value)
    }

    fun saveRememberedEmail(value: String): Observable<Unit> {
        return keychainManager.insertRememberUserEmail(value)
    }

    fun refreshToken(): Observable<Unit> {
        return getJwtAuthorizationToken()
                .subscribeOn(Schedulers.io())
                .compose(identity())
                .map { it.removePrefix("JWT ") }
                .flatMap { apiClient.refreshToken(it).compose(identity()) }
                .doOnNext { Timber.d("TokenRefresher refreshed: ${it.isRefreshed}, shouldSignedOut: ${it.shouldSignedOut}") }
                .flatMap { tokenRefresher ->
                    if (tokenRefresher.shouldSignedOut) {
                        Timber.d("Current token has expired, sign out current user")
                        logOut()
                    } else if (tokenRefresher.isRefreshed && tokenRefresher.accessToken != null) {
                        Timber.d("new token has been saved onto system")
                        saveToken(tokenRefresher.accessToken!!)
                    } else {
                        Observable.empty()
                    }
                }
    }

    fun syncUserData(input: Pair<Pair<User, List<Bookmark>>, String>): Observable<Unit> {
        val userAndBookmarks = input.first
        val token = input.second
        val user = userAndBookmarks.first
        val bookmarks = userAndBookmarks.second

        // concat subscribes to each step only after the previous one completes, so books are
        // cleared before the user, token and bookmarks are written. lastElement then reduces the
        // run to one Unit, or to an empty completion if the last step emits nothing.
        return Observable.concat(
                        // Local books are cleared before the new user's data is stored.
                        bookDao.removeAllLocalBooks().toObservable(),
                        userDao.insertUser(user),
                        saveToken(token),
                        insertNewBookmarks(bookmarks)
                )
                .subscribeOn(Schedulers.io()).lastElement().toObservable()
    }

    fun logOut(): Observable<Unit> {
        // Users and books are removed before the keychain is erased, and nothing runs until allOut
        // is subscribed.
        val defaultOut = Observable.concat(
                userDao.removeAllUsers(),
                bookDao.removeAllLocalBooks().toObservable(),
                keychainManager.erase().toObservable()
        )
        val facebookOut = logOutFacebook()
        val googleOut = logOutGoogle()
        val apiOut = logOutApi()
        val allOut = Observable.concat(
                defaultOut,
                facebookOut.toObservable(),
                googleOut.toObservable(),
                apiOut
        )
       // The sign-out chain starts once currentUser emits. Its anonymous-user fallback means
       // logout still proceeds when no user is stored.
       return currentUser().flatMap { allOut.lastElement().toObservable() }
    }

    fun clearSession(): Observable<Unit> {
        return keychainManager.removeRememberUserEmail()
    }

    private fun insertNewBookmarks(bookmarks: List<Bookmark>): Observable<Unit> {
        // Only the first 20 bookmarks are synced.
        val topBookmarks = bookmarks.take(20)
        // getAll runs immediately on the calling thread, not when the returned Observable is
        // subscribed.
        val localBooks = bookDao.getAll()
                .map { it.isbn }.toSortedSet()
        val remoteBooks = topBookmarks.mapNotNull { it.isbn }.toSortedSet()
        // Sets ignore order and duplicates, so local {A, B} and remote {B, A} are equal and
        // nothing is fetched. Bookmarks with a null ISBN are left out of the comparison. When the
        // sets differ, every fetched book is passed to insertFrom, not only the missing ones.
        return if (localBooks != remoteBooks) {
            fetchBookmarks(topBookmarks)
                    .flatMap { books -> bookDao.insertFrom(books) }
        } else {
            Timber.d("No new books within incoming user's bookmark.")
            Observable.just(Unit)
        }
    }

    private fun fetchBookmarks(bookmarks: List<Bookmark>): Observable<List<BookEntity>> {
        // concatMap fetches one book at a time in bookmark order and skips null ISBNs. The
        // collected list is then reversed, so bookmarks [A, B, C] yield books [C, B, A].
        return Observable.fromIterable(bookmarks)
                .concatMapIterable { listOfNotNull(it.isbn) }
                .concatMap(apiClient::fetchBook)
                .map { BookEntity.compose(it) }.toList()
                .toObservable().map { it.reversed() }
    }

    fun removeBookmark(isbn: String): Observable<Unit> {
        return getJwtAuthorizationToken()
                .compose(identity())
                .flatMap { apiClient.removeBook(isbn, it) }
    }

    private fun logOutApi(): Observable<Unit> {
        // The token is read when logOut is called, before its first step erases the keychain.
        val token = keychainManager.get<String>(SessionKey.JWT_TOKEN)
        // With no stored token the list is empty, no sign-out request is sent, and the stream
        // completes with no item.
        return Observable.fromIterable(listOfNotNull(token))
                .flatMap { apiClient.signOut(it) }
                .compose(identity())
    }

    private fun logOutFacebook(): Completable {
        // fromAction defers the provider logout until the Completable is subscribed inside
        // logOut's concat.
        return Completable.fromAction { facebookManager.logOut() }
    }

    private fun logOutGoogle(): Completable {
        // Like the Facebook step, the Google sign-out runs only when subscribed, after the
        // Facebook step has completed.
        return Completable.fromAction { googleManager.signOut() }
    }

    /**
     * Names the keychain entries; logOutApi reads JWT_TOKEN through keychainManager.get.
     */
    enum class  SessionKey: PurchaseTokenSource {

        JWT_TOKEN,
        RESET_PASSWORD_DEEP_LINK_DATA,
        REMEMBER_USER_EMAIL;

        /**
         * Overriding toString makes any formatting of a constant produce its dotted key string
         * instead of the enum name. The exhaustive when fails to compile if a constant is added
         * without a key.
         */
        override fun toString(): String {
            return when (this) {
                JWT_TOKEN -> "com.welvorio.welvorio.user.jwt.token"
                REMEMBER_USER_EMAIL -> "com.welvorio.welvorio.remember.user.email"
                RESET_PASSWORD_DEEP_LINK_DATA -> "com.welvorio.welvorio.reset.password.deep.link.data"
            }
        }
    }

}
