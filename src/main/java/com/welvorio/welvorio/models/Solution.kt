/*
 * Holds one solution record (cells, counters, result image data, text and author) and converts it
 * from a JSON object or to and from an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * must stay in lockstep. Each nullable number, boolean, list or user is written as a 1/0 presence
 * flag followed by its value. Strings go through writeString with no flag. Nested ExerciseCell and
 * User objects are written into the same parcel by their own writeToParcel and read back through
 * their CREATOR objects.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class Solution(
    var cells: List<ExerciseCell>? = null,
    var id : Int? = null,
    var nOfComments: Int? = null,
    var rating: Double? = null,
    var resultContainsLatex : Boolean? = null,
    var resultImageLargeURL : String? = null,
    var resultImageLargeWidth : Int? = null,
    var resultImageLargeHeight : Int? = null,
    var resultImageURL : String? = null,
    var resultImageWidth : Int? = null,
    var resultImageHeight: Int? = null,
    var resultTextContents : String? = null,
    var user: User? = null
) : Parcelable{



    override fun describeContents(): Int =
        0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes a 1 flag, then the count, then each cell in order, so 3 cells become 1, 3 and
        // then three cell records. A null list writes only 0. The reader uses the count to size
        // the list and calls ExerciseCell.CREATOR that many times.
        if (cells != null) {
            dest.writeInt(1)
            dest.writeInt(cells!!.size)
            for (item in cells!!) {
                item.writeToParcel(dest, 0)
            }
        } else
            dest.writeInt(0)

        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id!!)
        } else
            dest.writeInt(0)

        if (nOfComments != null) {
            dest.writeInt(1)
            dest.writeInt(nOfComments!!)
        } else
            dest.writeInt(0)

        if (rating != null) {
            dest.writeInt(1)
            dest.writeDouble(rating!!)
        } else
            dest.writeInt(0)

        // The boolean is stored as an int: true gives 1, 1; false gives 1, 0; null gives only 0.
        // On reading, any nonzero value after the flag counts as true.
        if (resultContainsLatex != null) {
            dest.writeInt(1)
            dest.writeInt(if (resultContainsLatex!!) 1 else 0)
        } else
            dest.writeInt(0)

        // No flag is written here because writeString records a null string itself, and readString
        // returns it at the same position.
        dest.writeString(resultImageLargeURL)

        if (resultImageLargeWidth != null) {
            dest.writeInt(1)
            dest.writeInt(resultImageLargeWidth!!)
        } else
            dest.writeInt(0)

        if (resultImageLargeHeight != null) {
            dest.writeInt(1)
            dest.writeInt(resultImageLargeHeight!!)
        } else
            dest.writeInt(0)

        dest.writeString(resultImageURL)

        if (resultImageWidth != null) {
            dest.writeInt(1)
            dest.writeInt(resultImageWidth!!)
        } else
            dest.writeInt(0)

        if (resultImageHeight != null) {
            dest.writeInt(1)
            dest.writeInt(resultImageHeight!!)
        } else
            dest.writeInt(0)

        dest.writeString(resultTextContents)

        // The user's own fields follow its flag directly in this parcel, so User's writer and
        // CREATOR must consume exactly what is written here.
        if (user != null) {
            dest.writeInt(1)
            user!!.writeToParcel(dest, 0)
        } else
            dest.writeInt(0)
    }

    companion object {

        @JvmField
        val CREATOR =  object : Parcelable.Creator<Solution> {
            // Arguments are evaluated left to right in the constructor's parameter order, which
            // matches the write order above. Reordering either the properties or the writes shifts
            // every later read.
            override fun createFromParcel(source: Parcel) = Solution(
                if (source.readInt() != 0) source.readInt().let { count -> ArrayList<ExerciseCell>(count).apply { repeat(count) { add(ExerciseCell.CREATOR.createFromParcel(source)) } } } else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readDouble() else null,
                if (source.readInt() != 0) source.readInt() != 0 else null,
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                if (source.readInt() != 0) User.CREATOR.createFromParcel(source) else null
            )

            override fun newArray(size: Int): Array<Solution?> = arrayOfNulls(size)

        }

    }

    /**
     * The primary constructor first sets every field to null. Each key is then read with a
     * throwing getter, so a missing or wrongly typed key raises JSONException and no Solution is
     * built. An empty cells array yields an empty list, not null.
     */
    constructor(json: JSONObject) : this() {
        val solutionCells: MutableList<ExerciseCell> = mutableListOf()

        val array = json.getJSONArray("cells")
        for (i in 0 until array.length()) {
            val currObject = array.getJSONObject(i)
            solutionCells.add(ExerciseCell(currObject))
        }

        id = json.getInt("id")
        resultImageURL = json.getString("result_image_url")
        resultImageWidth = json.getInt("result_image_width")
        resultImageHeight = json.getInt("result_image_height")
        resultImageLargeURL = json.getString("result_image_large_url")
        resultImageLargeWidth = json.getInt("result_image_large_width")
        resultImageLargeHeight = json.getInt("result_image_large_height")
        resultTextContents = json.getString("result_text_contents")
        nOfComments = json.getInt("num_comments")
        rating = json.getDouble("rating")
        resultContainsLatex = json.getBoolean("result_contains_latex")
        user = User.initFromSolution(json.getJSONObject("user"))

        cells = solutionCells

    }
}
