/*
 * Holds one cell of an exercise grid: its x/y position, text contents, a LaTeX flag, and three
 * image variants (normal, large, alternate), each with a URL and a width and height. Cells are
 * built from a JSON object through the secondary constructor and passed between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel share one field order, which is
 * alphabetical and matches the primary constructor's parameters rather than the order of the JSON
 * keys. Any field added or reordered must change both methods in step.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * Every property is nullable and defaults to null, so the no-argument constructor the JSON
 * constructor delegates to is valid and an absent value can survive parcelling.
 */
data class ExerciseCell (
    var altImageHeight: Int? = null,
    var altImageUrl: String? = null,
    var altImageWidth: Int? = null,
    var containsLatex: Boolean? = null,
    var imageHeight: Int? = null,
    var imageLargeHeight: Int? = null,
    var imageLargeUrl: String? = null,
    var imageLargeWidth: Int? = null,
    var imageUrl: String? = null,
    var imageWidth: Int? = null,
    var textContents: String? = null,
    var x: Int? = null,
    var y: Int? = null
) : Parcelable {

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Each nullable number is written as a presence flag followed by its value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (altImageHeight != null) {
            parcel.writeInt(1)
            // A var property cannot be smart-cast after the null check, so the value is read again
            // through ?.let. The flag 1 is then followed by exactly one Int.
            altImageHeight?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        // Strings need no flag because writeString records null itself, and readString gives it
        // back as null.
        parcel.writeString(altImageUrl)
        if (altImageWidth != null) {
            parcel.writeInt(1)
            altImageWidth?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        if (containsLatex != null) {
            parcel.writeInt(1)
            // The Boolean becomes an Int after its flag, so false is written as 1, 0, true as 1,
            // 1, and null as a single 0.
            containsLatex?.let { parcel.writeInt(if (it) 1 else 0) }
        }
        else {
            parcel.writeInt(0)
        }
        if (imageHeight != null) {
            parcel.writeInt(1)
            imageHeight?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        if (imageLargeHeight != null) {
            parcel.writeInt(1)
            imageLargeHeight?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeString(imageLargeUrl)
        if (imageLargeWidth != null) {
            parcel.writeInt(1)
            imageLargeWidth?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeString(imageUrl)
        if (imageWidth != null) {
            parcel.writeInt(1)
            imageWidth?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        parcel.writeString(textContents)
        if (x != null) {
            parcel.writeInt(1)
            x?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
        if (y != null) {
            parcel.writeInt(1)
            y?.let { parcel.writeInt(it) }
        }
        else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseCell> =
                object : Parcelable.Creator<ExerciseCell> {
                    override fun createFromParcel(source: Parcel): ExerciseCell {
                        // Kotlin evaluates the arguments left to right, so each flag is read
                        // before its value. A flag of 0 uses one Int and gives null, and a flag of
                        // 1 uses two. Any drift from the write order shifts every later read onto
                        // the wrong field.
                        return ExerciseCell(
                            if (source.readInt() == 0) null else source.readInt(),
                            source.readString(),
                            if (source.readInt() == 0) null else source.readInt(),
                            if (source.readInt() == 0) null else source.readInt() != 0,
                            if (source.readInt() == 0) null else source.readInt(),
                            if (source.readInt() == 0) null else source.readInt(),
                            source.readString(),
                            if (source.readInt() == 0) null else source.readInt(),
                            source.readString(),
                            if (source.readInt() == 0) null else source.readInt(),
                            source.readString(),
                            if (source.readInt() == 0) null else source.readInt(),
                            if (source.readInt() == 0) null else source.readInt()
                        )
                    }

                    override fun newArray(size: Int): Array<ExerciseCell?> {
                        // Gives an array of nulls of the requested size for the Parcelable
                        // framework to fill.
                        return arrayOfNulls(size)
                    }
                }
    }

    /**
     * Every key must be present: a missing key makes the get call throw JSONException and no cell
     * is built. After parsing, all thirteen fields are set.
     */
    constructor(json: JSONObject) : this() {
        this.x = json.getInt("x")
        this.y = json.getInt("y")
        this.imageUrl = json.getString("image_url")
        this.imageWidth = json.getInt("image_width")
        this.imageHeight = json.getInt("image_height")
        this.imageLargeUrl = json.getString("image_large_url")
        this.imageLargeWidth = json.getInt("image_large_width")
        this.imageLargeHeight = json.getInt("image_large_height")
        this.altImageUrl = json.getString("alt_image_url")
        this.altImageWidth = json.getInt("alt_image_width")
        this.altImageHeight = json.getInt("alt_image_height")
        this.textContents = json.getString("text_contents")
        this.containsLatex = json.getBoolean("contains_latex")
    }
}
