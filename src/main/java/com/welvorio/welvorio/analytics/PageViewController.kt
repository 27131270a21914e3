/*
 * Mutable page-view record whose action list PageViewStore rebuilds from its pageViewId before
 * each send. Its identity in equals and hashCode rests on id, name and bookIsbn.
 */
package com.welvorio.welvorio.analytics

class PageViewController(
        // NB: Required in equals AND toMap functions
        override val id: String,
        override val name: ScreenName,

        override val actions: MutableList<AnalyticsEvent>,

        override val timestamp: String,
        override val device: DeviceData,
        override val bookIsbn: String?,
        override val userId: String?,
        override val elektraId: String,
        override val sessionId: String,

        override val referrer: ScreenName,

        override val viewingExerciseId: String?,
        override val mode: String
): PageView {
    /**
     * Clears and refills the same list in place, so repeated merges replace the actions instead of
     * appending duplicates.
     */
    fun replaceActions(actions: List<AnalyticsEvent>) {
        this.actions.clear()
        this.actions.addAll(actions)
    }

    /**
     * Two controllers are equal when id, name and bookIsbn match; every other field, actions
     * included, is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as PageViewController

        if (id != other.id) return false
        if (name != other.name) return false
        if (bookIsbn != other.bookIsbn) return false

        return true
    }

    /**
     * Uses id alone, which stays consistent with equals because equal controllers always share an
     * id.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "EKPageViewController(" +
                "id=$id, " +
                "name=$name, " +
                "actions=$actions, " +
                "timestamp=$timestamp, " +
                "device=$device, " +
                "bookIsbn=$bookIsbn, " +
                "userId=$userId, " +
                "elektraId=$elektraId, " +
                "sessionId=$sessionId, " +
                "referrer=$referrer, " +
                "viewingExerciseId=$viewingExerciseId, " +
                "mode=$mode" +
                ")"
    }
}
