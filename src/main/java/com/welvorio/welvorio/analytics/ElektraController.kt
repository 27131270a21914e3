/*
 * Collects analytics page views and their actions in a PageViewStore and posts them as JSON to the
 * analytics URL every 30 seconds. Construction starts a one-time location lookup and the send
 * timer. startSession must run before createPageView, which stamps each page view with the session
 * id, a persistent elektra id, device data and the current referrer, book ISBN and user id.
 * Callers build actions with createEvent and pass actions and page views to addAction and
 * addPageView. stop ends both subscriptions.
 */
package com.welvorio.welvorio.analytics

import android.location.Location
import com.patloew.rxlocation.RxLocation
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.DeviceInfo
import com.welvorio.welvorio.Environment
import com.welvorio.welvorio.PurchaseTokenSource
import com.welvorio.welvorio.StorageManager
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.api.ApiClient.RequestFactory
import com.welvorio.welvorio.put
import com.welvorio.welvorio.libs.identity
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import org.threeten.bp.ZoneId
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.ZonedDateTime
import timber.log.Timber

class ElektraController (
    private val apiClient: RemoteApi, 
    private val keychainManager: StorageManager,
    private val deviceController: DeviceInfo,
    private val location: RxLocation,
    private val environment: AppConfig
) {
    /**
     * Set by startSession; createPageView throws while either id is null.
     */
    private var elektraUid: UUID? = null
    private var sessionUid: UUID? = null

    private var userId: String? = null

    /**
     * Latitude then longitude; null until the location lookup in init emits, so earlier page views
     * carry no location.
     */
    private var lastLocation: Pair<Double, Double>? = null

    private var bookIsbn: String? = null
    /**
     * Copied into each page view when it is created, so later changes leave existing page views
     * untouched.
     */
    private var referrer: ScreenName = ScreenName.None

    private val disposables = CompositeDisposable()

    private val pageViewStore = PageViewStore()

    enum class ElektraKey : PurchaseTokenSource {
        ELEKTRA_ID;

        // This string is the storage key used when the elektra id is read from and written to
        // keychainManager.
        override fun toString(): String {
            return when(this) {
                ELEKTRA_ID -> "com_welvorio_welvorio_elektra_id_key"
            }
        }
    }

    init {
        // Reads the last known location once; any error is replaced by a 0,0 location so the
        // subscriber still gets a value.
        this.disposables.add(this.location.location()
                .lastLocation()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext { _: Throwable ->
                    // Null island is set
                    val fallbackLocation = Location("gps")
                    fallbackLocation.latitude = 0.0
                    fallbackLocation.longitude = 0.0

                    Observable.just(fallbackLocation)
                }
                .map {
                    Pair(it.latitude, it.longitude)
                }
                .subscribe {
                    Timber.d("userLastLocation $it")

                    lastLocation = it
                }
        )

        // interval emits its first tick only after 30 seconds, so nothing is sent right after
        // construction.
        this.disposables.add(Observable.interval(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe { sendEvents() }
        )
    }

    /**
     * Any mode other than Environment.PROD is reported as "qa".
     */
    private fun getEnvironmentName(): String = if (this.environment.mode == Environment.PROD) {
        "production"
    } else {
        "qa"
    }

    /**
     * UTC time with millisecond precision; the pattern has no zone field, so the "+00:00" offset
     * is appended as a literal.
     */
    private fun formatTimestamp(): String = ZonedDateTime.ofInstant(Instant.now(), ZoneId.of("UTC"))
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")) + "+00:00"

    private fun createDeviceInfo(): DeviceData {
        // Screen size
        val (first, second) = deviceController.getScreenSize()

        // The screen size pair is passed with its second component before its first.
        return Device(
                deviceController.getSdkVersion(),
                deviceController.getManufacturer(),
                deviceController.getModel(),
                second.toDouble(),
                first.toDouble(),
                deviceController.getAdvertisingId(),
                deviceController.getUserAgent(),
                lastLocation
        )
    }

    private fun getStoredElektraId(): String? = keychainManager.get(ElektraKey.ELEKTRA_ID)
    /**
     * The result is subscribed without a handler, and startSession keeps the id in memory either
     * way.
     */
    private fun storeElektraId(value: String) = keychainManager.put(ElektraKey.ELEKTRA_ID, value).subscribe()

    /**
     * Each tick posts one store snapshot under "events": the current page views plus pending
     * events. Only after the post emits is the pending list replaced by the current page-view
     * maps.
     */
    private fun sendEvents() {
        this.pageViewStore.observeState()
                .doOnNext { Timber.d("newest ${it.second}") }
                .flatMap { (current, newest) ->
                    val payload = mapOf("events" to newest)

                    postRawEvent(payload).map { current }
                }
                .compose(identity())
                .subscribe {
                    this.pageViewStore.replaceEvents(it)
                }
                .apply {
                    // Each cycle's subscription joins the shared disposables, so stop also cancels
                    // posts still in flight.
                    this@ElektraController.disposables.add(this)
                }
    }

    private fun postRawEvent(payload: RawEvent): Observable<String> {
        val headers = mapOf("Content-Type" to "application/json")

        // JSONObject turns the map into the request body, converting the nested action and device
        // maps as well.
        val request = RequestFactory.build(
            environment.analyticsUrl, headers,
            JSONObject(payload).toString(), RequestFactory.Companion.HttpMethod.POST
        )

        return apiClient.client.fetch(request)
    }

    fun createEvent(
        category: Category,
        categoryAction: EventType,
        categoryAttributes: Map<AttributeKey, Any>,
        pageView: PageViewController?
    ): EKPageAction {
        if (pageView == null) {
            throw IOException("ElektraController as argument to this method can't be null")
        }

        return EKPageAction(
            category = category,
            action = categoryAction,
            pageViewId = pageView.id,
            timestamp = formatTimestamp(),
            attributes = categoryAttributes
        )
    }

    fun createPageView(
        screenView: ScreenName,
        viewingExerciseId: String? = null
    ): PageViewController {
        // Call startSession first: both ids must be set.
        if (this.sessionUid == null || this.elektraUid == null) {
            throw IOException("Both session and elektra ids aren't set for Elektra")
        }

        // A fresh random id per call means two page views of the same screen never compare equal.
        return PageViewController(
            id = UUID.randomUUID().toString(),
            sessionId = this.sessionUid!!.toString(),
            elektraId = this.elektraUid!!.toString(),
            name = screenView,
            actions = mutableListOf(),
            timestamp = this.formatTimestamp(),
            device = this.createDeviceInfo(),
            referrer = this.referrer,
            bookIsbn = this.bookIsbn,
            userId = this.userId,
            viewingExerciseId = viewingExerciseId,
            mode = this.getEnvironmentName()
        )
    }

    fun addAction(value: EKPageAction) {
        pageViewStore.emitAction(value)
    }

    fun addPageView(pageView: PageViewController?) {
        pageViewStore.emitPageView(pageView)
    }

    fun setBookIsbn(value: String) {
        this.bookIsbn = value
    }

    fun setReferrer(value: ScreenName) {
        this.referrer = value
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun startSession() {
        this.sessionUid = UUID.randomUUID()

        // The elektra id lasts across sessions: a stored value is reused, otherwise a new one is
        // generated and stored. UUID.fromString throws if the stored text is not a valid UUID.
        this.getStoredElektraId()?.let {
            this.elektraUid = UUID.fromString(it)
        } ?: run {
            val elektraId = UUID.randomUUID()

            this.storeElektraId(elektraId.toString())
            this.elektraUid = elektraId
        }
    }

    /**
     * Resets the store first, then disposes disposables, which holds the location and 30-second
     * send subscriptions.
     */
    fun stop() {
        this.pageViewStore.reset()
        
        this.disposables.dispose()
    }
}
