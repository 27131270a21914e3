/*
 * Carries a chapter's id, name and first page, with Gson mapping the first_page key, and passes
 * between Android components as a Parcelable.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Chapter(
    @SerializedName("first_page")
    var firstPage: String = "",
    var id: Int = 0,
    var name: String = ""
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them (string, int, string), so
     * changing one side alone misreads the parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstPage)
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Chapter> {
            override fun createFromParcel(parcel: Parcel): Chapter = Chapter(parcel)

            override fun newArray(size: Int): Array<Chapter?> = arrayOfNulls(size)
        }
    }
}
