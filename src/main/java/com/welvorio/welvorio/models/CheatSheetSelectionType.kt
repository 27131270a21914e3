package com.welvorio.welvorio.models

/**
 * Which exercises of a cheat-sheet row are asked for. value() is (addToEvens, addToOdds).
 */
enum class CheatSheetSelectionType {
    ALL, EVENS, ODDS;

    fun value(): Pair<Boolean, Boolean> = when (this) {
        ALL -> Pair(true, true)
        EVENS -> Pair(true, false)
        ODDS -> Pair(false, true)
    }

    override fun toString(): String = when (this) {
        ALL -> "All"
        EVENS -> "Evens"
        ODDS -> "Odds"
    }
}
