package com.welvorio.welvorio.models

/**
 * What the textbook header shows: cover, title, ISBN, the premium badge and the cheat-sheet lock.
 */
data class TextbookHeaderItem(
    val isLocked: Boolean,
    val isPremium: Boolean,
    val coverImageUrl: String?,
    val title: String,
    val isbn: String,
    val nOfVerifiedSolutions: Int
)
