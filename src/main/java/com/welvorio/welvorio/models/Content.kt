/*
 * Pairs a content type with an optional solution for display.
 */
package com.welvorio.welvorio.models

data class Content(val contentType: ContentType, var solution: Solution? = null)
