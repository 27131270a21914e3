/*
 * Holds a book's listing fields, all nullable; the secondary constructor fills them from a
 * JSONObject with snake_case keys.
 */
package com.welvorio.welvorio.models

import org.json.JSONObject

data class Bookmark(
    var authors: String? = null,
    var coverImage: String? = null,
    var coverImageThumbnail: String? = null,
    var id: Int? = null,
    var isbn: String? = null,
    var nOfPages: Int? = null,
    var publisher: String? = null,
    var title: String? = null
) {

    /**
     * getString and getInt throw JSONException when a key is absent; nOfPages is never read here,
     * so it stays null.
     */
    constructor(json: JSONObject) : this() {

        json.apply {

            authors = getString("author_names")

            coverImage = getString("cover_image")

            coverImageThumbnail = getString("cover_image_thumbnail")

            id = getInt("id")

            isbn = getString("isbn")

            publisher = getString("publisher")

            title = getString("title")

        }

    }
}
