/*
 * Kinds of row a content list can hold: two ad sizes or a solution.
 */
package com.welvorio.welvorio.models

enum class ContentType {
    BANNER_AD, STEP_THROUGH_SOLUTION, MEDIUM_AD
}
