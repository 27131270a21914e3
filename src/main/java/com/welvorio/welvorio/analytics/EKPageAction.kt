/*
 * Concrete data class for AnalyticsEvent; equality and copy cover all five fields, and toMap comes
 * from the interface.
 */
package com.welvorio.welvorio.analytics

data class EKPageAction(
    override val category: Category,
    override val action: EventType,
    override val pageViewId: String,
    override val timestamp: String,
    override val attributes: Map<AttributeKey, Any>
) : AnalyticsEvent
