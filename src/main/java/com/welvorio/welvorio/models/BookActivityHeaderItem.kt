/*
 * Holds the title, ISBN and cover URL for a book header.
 */
package com.welvorio.welvorio.models

data class BookActivityHeaderItem(val title: String, val isbn: String, val coverImageUrl: String)
