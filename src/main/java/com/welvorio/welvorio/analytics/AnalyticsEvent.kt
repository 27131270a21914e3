/*
 * Defines the fields of an analytics page event and flattens them into a string-keyed map.
 * event_type is always fixed to pageaction, and each attribute key is replaced by its string
 * value.
 */
package com.welvorio.welvorio.analytics

interface AnalyticsEvent {
    val category: Category
    val action: EventType
    val pageViewId: String
    val timestamp: String
    val attributes: Map<AttributeKey, Any>

    fun toMap(): Map<String, Any> {
        return mapOf<String, Any>(
            "category" to category.value,
            "action" to action.value,
            "event_type" to "pageaction",
            "created_at" to timestamp,
            "pageview_id" to pageViewId,
            "attributes" to attributes.entries.associate { it.key.value to it.value }
        )
    }
}
