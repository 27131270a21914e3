/*
 * Immutable value holder that pairs a placeholder value string with a boolean flag, with
 * data-class equality.
 */
package com.airbnb.deeplinkdispatch.base

data class CompareResult constructor(
    val placeholderValue: String,
    val isEmptyConfigurablePathSegmentMatch: Boolean
)
