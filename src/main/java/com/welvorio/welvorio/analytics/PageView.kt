/*
 * Declares the fields of one page view and flattens them into the map sent as one entry of the
 * "events" list.
 */
package com.welvorio.welvorio.analytics

interface PageView {
    val id: String
    val name: ScreenName
    val actions: MutableList<AnalyticsEvent>

    val timestamp: String
    val device: DeviceData
    val bookIsbn: String?
    val userId: String?
    val elektraId: String
    val sessionId: String

    val referrer: ScreenName

    // Exercise being viewed (null unless given)
    val viewingExerciseId: String?

    val mode: String
    
    /**
     * Required keys are always present. sl_uid, referrer, book_isbn and viewing_exercise_id are
     * added only when set, so an unset value omits the key rather than sending null.
     */
    fun toMap(): RawEvent {
        val event = mapOf(
            "pageview_id" to this.id,
            "screen_name" to this.name.getAnalyticsName(),
            "actions" to this.actions.map { it.toMap() },
            "created_at" to this.timestamp,
            "event_type" to "pageview",
            "device" to this.device.toMap(),
            "el_uid" to this.elektraId,
            "session_id" to this.sessionId,
            "mode" to this.mode
        ).toMutableMap()

        this.userId?.let {
            event["sl_uid"] = it
        }

        if (this.referrer != ScreenName.None) {
            event["referrer"] = this.referrer.getAnalyticsName()
        }

        this.bookIsbn?.let {
            event["book_isbn"] = it
        }

        this.viewingExerciseId?.let {
            event["viewing_exercise_id"] = it
        }

        return event.toMap()
    }
}

/**
 * One flattened event map, as produced by toMap and handed to JSONObject.
 */
typealias RawEvent = Map<String, Any>
