/*
 * Holds one section's fields, with Gson mapping the snake_case keys "first_page_id" and
 * "short_name" onto two of them, and lets it travel in Android Parcels. writeToParcel and the
 * Parcel constructor must keep the same order: firstPageId as an Int, then id, name and shortName
 * as strings. CREATOR rebuilds instances through that constructor.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Section(
        @SerializedName("first_page_id")
        var firstPageId: Int = 0,
        var id: String? = null,
        var name: String = "",
        @SerializedName("short_name")
        var shortName: String = ""
) : Parcelable {
    /**
     * id may come back null, but toString turns a null name or shortName into the text "null".
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString().toString(),
            parcel.readString().toString()) {
    }

    /**
     * With a null parcel, nothing is written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(firstPageId)
        parcel?.writeString(id)
        parcel?.writeString(name)
        parcel?.writeString(shortName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Section> {
        override fun createFromParcel(parcel: Parcel): Section {
            return Section(parcel)
        }

        override fun newArray(size: Int): Array<Section?> {
            return arrayOfNulls(size)
        }
    }
}
