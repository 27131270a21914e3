/*
 * Models a book as parsed from JSON by Gson using the serialized names, and lets it travel between
 * Android components as a Parcelable or as a JSON string. The parcel write and the CREATOR read
 * must handle fields in the same order, since a parcel carries no field names. Nested chapters,
 * pages and sections are written in-line, each list preceded by its count.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class Book(
        var id: Int = 0,
        @SerializedName("title") var title: String = "",
        @SerializedName("isbn") var isbn: String = "",
        @SerializedName("cover_image") var coverImage: String? = null,
        @SerializedName("cover_image_thumbnail") var coverImageThumbnailUrl: String = "",
        @SerializedName("publisher") var publisher: String? = null,
        @SerializedName("authors") var authors: String? = null,
        @SerializedName("is_premium") var isPremium: Boolean? = null,
        @SerializedName("number_of_verified_solutions") var nOfVerifiedSolutions: Int? = null,
        var chapters: List<Chapter> = emptyList(),
        var pages: List<Page> = emptyList(),
        var sections: List<Section> = emptyList(),
        var subjects: List<String> = emptyList()
) : Parcelable {

	/**
	 * True only when both pages and sections are empty; chapters and subjects are not checked.
	 */
	val isEmptyBook: Boolean
		get() = this.pages.isEmpty() && this.sections.isEmpty()

	/**
	 * A missing is_premium value counts as not premium.
	 */
	val isViewingPremiumContent: Boolean
		get() = this.isPremium ?: false

	/**
	 * Writes every property, including the nested lists, into one JSON string that deserialize
	 * turns back into a Book.
	 */
	fun serialize(): String {
		return Gson().toJson(this)
	}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(id)
        writeString(title)
        writeString(isbn)
        writeString(coverImage)
        writeString(coverImageThumbnailUrl)
        writeString(publisher)
        writeString(authors)
        // Nullable values get a presence flag first: true is written as 1 then 1, false as 1 then
        // 0, and null as a single 0.
        isPremium?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        nOfVerifiedSolutions?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        writeInt(chapters.size)
        chapters.forEach { chapter ->
            chapter.writeToParcel(parcel, 0)
        }
        writeInt(pages.size)
        pages.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Unlike chapters and pages, sections go through writeParcelable, which also records class
        // information, so the reader must use readParcelable for them.
        writeInt(sections.size)
        sections.forEach {
            parcel.writeParcelable(it, flags)
        }
        writeStringList(subjects)
    }

    companion object {
        fun deserialize(string: String): Book {
            return Gson().fromJson<Book>(string, Book::class.java)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Book> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {
                // Arguments are read positionally in write order; title, isbn and the thumbnail
                // URL are asserted non-null, and pages are built through a CREATOR field looked up
                // by reflection.
                Book(
                        readInt(),
                        readString()!!,
                        readString()!!,
                        readString(),
                        readString()!!,
                        readString(),
                        readString(),
                        if (readInt() != 0) readInt() != 0 else null,
                        if (readInt() != 0) readInt() else null,
                        List(readInt(), { Chapter.CREATOR.createFromParcel(parcel) }),
                        List(readInt(), { (Page::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(parcel) as Page }),
                        List(readInt(), { readParcelable<Section>(Book::class.java.classLoader)!! }),
                        createStringArrayList()!!
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<Book>(size)
        }
    }
}
