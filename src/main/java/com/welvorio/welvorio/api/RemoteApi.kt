/*
 * Turns the app's calls to its backend into RxJava streams. Each method builds a request with
 * RequestFactory, using a URL from one of two versioned ApiUrls, a JSON body where one is needed,
 * and an authorization header when a JWT is given. It passes the request to ApiClient.fetch and
 * maps the response string into models, Booleans or Unit. Many of the read methods also pass the
 * stream through toResult. search works differently: it does not go through ApiClient but queries
 * an Algolia index directly. The only state is the endpoint set, which is fixed at construction
 * and never changes.
 */
package com.welvorio.welvorio.api

import com.algolia.search.saas.Client
import com.algolia.search.saas.CompletionHandler
import com.algolia.search.saas.Query
import com.google.gson.Gson
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.api.ApiClient.RequestFactory
import com.welvorio.welvorio.api.ApiClient.RequestFactory.Companion.HttpMethod
import com.welvorio.welvorio.json.getNullable
import com.welvorio.welvorio.json.jsonArrayMapToList
import com.welvorio.welvorio.json.toJsonArray
import com.welvorio.welvorio.libs.Result
import com.welvorio.welvorio.libs.fromResult
import com.welvorio.welvorio.libs.toResult
import com.welvorio.welvorio.models.BookSubject
import com.welvorio.welvorio.models.Bookmark
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.models.CheatSheetItem
import com.welvorio.welvorio.models.Comment
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.models.ExerciseObject
import com.welvorio.welvorio.models.PurchaseItem
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.models.TokenRefreshItem
import com.welvorio.welvorio.models.User
import io.reactivex.Observable
import org.json.JSONObject
import java.util.Locale

class RemoteApi constructor(
        apiClient: ApiClient,
        private val environment: AppConfig
) {

    val client = apiClient
    val baseUrl = environment.host
    /**
     * Both prefixes join the host with a version path, so a host of h gives h/api/v4 and h/api/v5.
     * Each method picks one of the two.
     */
    val v4Endpoints = ApiUrls("$baseUrl${ApiVersion.V4.path}")
    val v5Endpoints = ApiUrls("$baseUrl${ApiVersion.V5.path}")

    enum class ApiVersion {
        V4,
        V5;

        val path: String
            get() = when (this) {
                V4 -> "/api/v4"
                V5 -> "/api/v5"
            }
    }

    /**
     * Used by both sign-in flows. It reads the top-level "token" next to the "user" object and the
     * "bookmarks" array, and returns ((user, bookmarks), token). getString throws if "token" is
     * missing, which makes the mapped stream emit an error.
     */
    private fun parseTokenResponse(json: JSONObject): Pair<Pair<User, List<Bookmark>>, String> {
        val token = json.getString("token")

        return Pair(parseUserAndBookmarks(json), token)
    }

    private fun parseUserAndBookmarks(json: JSONObject): Pair<User, List<Bookmark>> {
        val userJson = json.getJSONObject("user")
        val user = User(userJson)
        // The bookmarks come from a top-level array beside "user", not from inside the user
        // object.
        val data = json.jsonArrayMapToList("bookmarks") { Bookmark(it) }

        return Pair(user, data)
    }

    fun addBookToLibrary(isbn: String, jwtToken: String): Observable<Unit> {
        val method = HttpMethod.POST
        val url = v5Endpoints.bookmarkUrl(isbn)
        val header = RequestFactory.authorizationHeader(jwtToken)

        val json = JSONObject()
        json.put("isbn", isbn)

        val request = RequestFactory.build(url = url, headers = mapOf(header), body = json.toString(), method = method)

        // The response body is thrown away, so subscribers only learn whether the call succeeded
        // or failed.
        return client.fetch(request).map { }
    }

    /**
     * Needs no token. It asks the server whether an account exists for this email.
     */
    fun checkEmailStatus(email: String): Observable<Boolean> {
        val method = HttpMethod.POST
        val body = JSONObject()
        body.put("email", email)
        val url = v5Endpoints.verifyEmailUrl
        val request = RequestFactory.build(url = url, body = body.toString(), method = method)
        return client.fetch(request).map {
            val json = JSONObject(it)
            // If there is no "status" key, the result is NOT_EXISTS, which maps to false. Only
            // "EXISTS" and "EXISTS_FB" give true, and any other value gives false.
            val statusJS = if(json.has("status")) json.getString("status") else "NOT_EXISTS"
            statusJS == "EXISTS_FB" || statusJS == "EXISTS"
        }
    }

    fun signUp(email: String, password: String): Observable<JSONObject> {
        val body = JSONObject()
        body.put("email", email)
        body.put("password", password)
        val url = v5Endpoints.setPasswordUrl
        val method = HttpMethod.POST
        val request = RequestFactory.build(url = url, body = body.toString(), method =  method)
        // The raw response object is passed on unparsed, so callers must read its fields
        // themselves.
        return client.fetch(request).map { JSONObject(it) }
    }

    fun signIn(email: String, password: String): Observable<Pair<Pair<User, List<Bookmark>>, String>> {
        val url = v5Endpoints.registerOrLoginUrl
        val json = JSONObject()
        json.put("email", email)
        json.put("password", password)
        val request = RequestFactory.build(url = url, body = json.toString(), method = HttpMethod.POST)

        // The JSON is parsed inside map, so a malformed or incomplete response reaches the
        // subscriber as onError instead of being thrown at the caller.
        return client.fetch(request).map { parseTokenResponse(JSONObject(it)) }
    }

    /**
     * Logout is sent as a GET carrying the bearer header, and the response body is ignored.
     */
    fun signOut(jwtToken: String): Observable<Unit> {
        val method = HttpMethod.GET
        val url = v5Endpoints.logoutUrl
        val header = RequestFactory.authorizationHeader(jwtToken)
        val request = RequestFactory.build(url = url, headers = mapOf(header), method = method)

        return client.fetch(request).map { }
    }

    /**
     * The caller's JSON is sent as-is to the providers endpoint. The reply is parsed the same way
     * as in signIn.
     */
    fun signInWithJson(jsonObject: JSONObject): Observable<Pair<Pair<User, List<Bookmark>>, String>> {
        val url = v5Endpoints.providersAuthUrl
        val body = jsonObject.toString()
        val request = RequestFactory.build(url = url, body = body, method = HttpMethod.POST)
        return client.fetch(request).map {
            parseTokenResponse(JSONObject(it))
        }
    }

    fun requestPasswordReset(email: String): Observable<JSONObject> {
        val parameters = JSONObject()
        parameters.put("email", email)
        val url = v5Endpoints.resetPasswordUrl
        val request = RequestFactory.build(url = url, body = parameters.toString(), method = HttpMethod.POST)
        return client.fetch(request).map {
            val json = JSONObject(it)
            // The requested email is written back into the server's response, so subscribers have
            // it even when the server does not return it.
            json.put("email", email)
            return@map json
        }
    }

    fun requestTextbook(jsonObject: JSONObject): Observable<Unit> {
        val url = v5Endpoints.requestTextbookUrl
        val body = jsonObject.toString()
        val method = HttpMethod.POST
        val request = RequestFactory.build(url = url, body = body, method = method)

        // The stream is wrapped with toResult and immediately unwrapped with fromResult, so the
        // returned type stays a plain Observable<Unit>.
        val response = client.fetch(request).map {}
                .toResult()

        return response.fromResult()
    }

    fun postComment(solutionId: Int, comment: String, jwtToken: String): Observable<Unit> {
        val url = v5Endpoints.commentsUrl(solutionId)
        val method = HttpMethod.POST
        val authHeader = RequestFactory.authorizationHeader(jwtToken)

        val json = JSONObject()
        json.put("comment", comment)

        val request = RequestFactory.build(url = url, headers = mapOf(authHeader), body = json.toString(), method = method)
        return client.fetch(request).map {}
    }

    /**
     * Despite the name, this fetches the current user and returns that user together with the
     * bookmarks.
     */
    fun getBookmarks(jwtToken: String): Observable<Pair<User, List<Bookmark>>> {
        val method = HttpMethod.GET
        val url = v5Endpoints.currentUserUrl
        val header = RequestFactory.authorizationHeader(jwtToken)

        val request = RequestFactory.build(url = url, headers = mapOf(header), method = method)

        return client.fetch(request).map { json ->
            parseUserAndBookmarks(JSONObject(json))
        }
    }

    /**
     * Uses the same bookmark URL as addBookToLibrary but sends DELETE with no body.
     */
    fun removeBook(isbn: String, jwtToken: String): Observable<Unit> {
        val method = HttpMethod.DELETE
        val url = v5Endpoints.bookmarkUrl(isbn)
        val header = RequestFactory.authorizationHeader(jwtToken)

        val request = RequestFactory.build(url = url, headers = mapOf(header), method = method)

        return client.fetch(request).map { }
    }

    /**
     * The purchase JSON is posted, and the result is true only if subscription.status is "active",
     * ignoring case. For example, "Active" gives true and "expired" gives false.
     */
    fun checkSubscriptionActive(item: PurchaseItem, jwtToken: String): Observable<Boolean> {
        val url = v5Endpoints.purchaseUrl
        val method = HttpMethod.POST
        val header = RequestFactory.authorizationHeader(jwtToken)

        val request = RequestFactory.build(url = url, headers = mapOf(header), method = method, body = item.toJson().toString())

        return client.fetch(request).map { responseString ->
            val json = JSONObject(responseString)
            // If "subscription" is missing, getJSONObject throws, and the stream ends with an
            // error rather than returning false.
            json.getJSONObject("subscription")
        }.map { subscriptionJS ->
            subscriptionJS.getString("status").toLowerCase(Locale.US) == "active"
        }
    }

    fun rateExercise(solutionId: Int, jwtToken: String, rating: Float): Observable<Unit> {
        val relativeUrl = v5Endpoints.solutionRatingUrl(solutionId)
        val method = HttpMethod.POST
        val header = RequestFactory.authorizationHeader(jwtToken)

        val json = JSONObject()
        json.put("rating", rating)

        val request = RequestFactory.build(url = relativeUrl, headers = mapOf(header), method = method, body = json.toString())

        return client.fetch(request).map { }
    }

    /**
     * This is the only write call that goes to v4. A successful response is always mapped to true
     * before toResult is applied.
     */
    fun submitFeedback(jsonObject: JSONObject): Observable<Result<Boolean>> {
        val url = v4Endpoints.feedbackUrl
        val body = jsonObject.toString()
        val method = HttpMethod.POST
        val request = RequestFactory.build(url = url, body = body, method = method)

        return client.fetch(request).map { true }
                .toResult()
    }

    /**
     * The access token is placed in the URL, not in a header, and the header map is left empty.
     */
    fun refreshToken(accessToken: String): Observable<TokenRefreshItem> {
        val url = v5Endpoints.refreshTokenUrl(accessToken)
        val method = HttpMethod.GET
        val request = RequestFactory.build(url = url, headers = mapOf(), method = method)

        return client.fetch(request).map { TokenRefreshItem(JSONObject(it)) }
    }

    fun getSubjectSearch(subjectId: Int): Observable<Result<List<SearchItem>>> {
        val url = v4Endpoints.subjectByIdUrl(subjectId)
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map { SearchItem.fromSubject(JSONObject(it)) }.toResult()
    }

    /**
     * fetchBook and getBook request the same URL and parse the same way with Gson. The only
     * difference is that getBook wraps its stream with toResult.
     */
    fun fetchBook(isbn: String): Observable<Book> {
        val url = v4Endpoints.textbookUrl(isbn)
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map { Gson().fromJson(it, Book::class.java) }
    }

    fun getBook(isbn: String): Observable<Result<Book>> {
        val url = v4Endpoints.textbookUrl(isbn)
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map { Gson().fromJson(it, Book::class.java) }.toResult()
    }

    fun getComments(solutionId: Int): Observable<Result<List<Comment>>> {
        val url = v4Endpoints.solutionCommentUrl(solutionId)
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map { Comment.transform(JSONObject(it)) }.toResult()
    }

    /**
     * Each cheat-sheet item is serialised and placed under "assignment" in one POST. The
     * "exercises" array in the reply is then turned into Exercise models.
     */
    fun getExercisesForCheatSheet(cheatSheetItems: List<CheatSheetItem>): Observable<Result<List<Exercise>>> {
        val cs = cheatSheetItems.map { it.toJson() }.toJsonArray()
        val json = JSONObject()

        json.put("assignment", cs)

        val url = v4Endpoints.assignmentUrl
        val method = HttpMethod.POST
        val request = RequestFactory.build(url = url, body = json.toString(), method = method)

        return client.fetch(request)
                .map { JSONObject(it) }
                .map { it.jsonArrayMapToList("exercises") { Exercise.transform(it) } }
                .toResult()
    }

    fun getExerciseObject(pageId: Int): Observable<Result<ExerciseObject>> {
        val url = v4Endpoints.pageUrl(pageId)
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map { JSONObject(it) }.map { ExerciseObject(it) }.toResult()
    }

    /**
     * Sends a request built only from the exercise id and maps the reply through
     * mapJsonToCompleteExercise.
     */
    fun markExerciseComplete(exercise: Exercise): Observable<Result<Exercise>> {
        val url = v4Endpoints.exerciseUrl(exercise.id)
        val request = RequestFactory.build(url = url)

        return client.fetch(request)
                .map { JSONObject(it) }
                .map { Exercise.mapJsonToCompleteExercise(it) }
                .toResult()
    }

    /**
     * Can emit nothing. If "ip_address" is missing, null or not a String, listOfNotNull returns an
     * empty list, so the stream completes without a value. A null is never actually emitted.
     */
    fun getIpAddress(): Observable<String?> {
        val url = v4Endpoints.adSettings
        val method = HttpMethod.GET
        val request = RequestFactory.build(url = url ,method = method)

        return client
                .fetch(request)
                .map { JSONObject(it) }
                .concatMapIterable { listOfNotNull(it.getNullable("ip_address") as? String) }

    }

    /**
     * Its emissions are the raw Algolia result JSON, and at most 30 hits are requested.
     */
    fun search(hint: String): Observable<JSONObject> {
        val credentials = environment.credentials

        return Observable.create { emitter ->
            // The search client is built on each subscription
            val client = Client(credentials.first, credentials.second, arrayOf(environment.searchHost))
            val index = client.initIndex(environment.textbookIndex)
            val query = Query(hint)
            query.setHitsPerPage(30)

            // The callback runs asynchronously. An error goes to onError and a success emits
            // exactly one JSONObject.
            index.searchAsync(query, CompletionHandler { json, err ->
                if (err != null) {
                    emitter.onError(err.fillInStackTrace())
                } else {
                    emitter.onNext(json)
                }

                // This runs after onError as well as after onNext. After an error it does nothing,
                // because the RxJava emitter is already terminated by then.
                emitter.onComplete()
            })
        }
    }

    fun getBookSubjects(): Observable<Result<List<BookSubject>>> {
        val url = v4Endpoints.subjectUrl
        val request = RequestFactory.build(url = url)

        return client.fetch(request).map {
            // The subjects are read from the "objects" array. If that key is missing, getJSONArray
            // throws, and the error is passed on through toResult.
            return@map BookSubject.transform(JSONObject(it).getJSONArray("objects"))
        }.toResult()
    }
}
