/*
 * Holds one textbook's metadata and converts it from a JSON object or to and from an Android
 * Parcel. Only id is framed with a 1/0 presence flag; the seven strings use writeString.
 * createFromParcel must read fields in the same order that writeToParcel writes them, which is
 * also the constructor's parameter order.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class TextBook(
    var authors: String? = null,
    var id: Int? = null,
    var isbn: String? = null,
    var title: String? = null,
    var resourceUrl: String? = null,
    var publisher: String? = null,
    var coverImage: String? = null,
    var coverImageThumbnail: String? = null
) : Parcelable {

    override fun describeContents(): Int =
        0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(authors)

        // A null id writes only 0. A value such as 42 writes 1 and then 42, and the reader takes
        // the second int only when the flag is nonzero.
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id!!)
        } else
            dest.writeInt(0)

        dest.writeString(isbn)
        dest.writeString(title)
        dest.writeString(resourceUrl)
        dest.writeString(publisher)
        dest.writeString(coverImage)
        dest.writeString(coverImageThumbnail)
    }

    companion object {
        @JvmField val CREATOR =  object: Parcelable.Creator<TextBook> {
            override fun createFromParcel(source: Parcel) = TextBook(
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<TextBook?> = arrayOfNulls(size)

        }
    }

    /**
     * All eight keys are required. A missing key, or an id that cannot be read as an int, makes a
     * getter throw JSONException.
     */
    constructor(json: JSONObject) : this() {

        authors = json.getString("authors")
        coverImage = json.getString("cover_image")
        coverImageThumbnail = json.getString("cover_image_thumbnail")
        id = json.getInt("id")
        isbn = json.getString("isbn")
        publisher = json.getString("publisher")
        title = json.getString("title")
        // resourceUrl is filled from the resource_uri key.
        resourceUrl = json.getString("resource_uri")
    }

}
