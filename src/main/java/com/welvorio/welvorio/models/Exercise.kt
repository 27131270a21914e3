/*
 * Exercise holds one exercise read from JSON and carries it between Android components as a
 * Parcelable. transform fills the plain fields from a JSON object, and mapJsonToCompleteExercise
 * builds on it by attaching the solutions list and the required "textbook" object. writeToParcel
 * and Creator.createFromParcel share one field order. Strings are written directly, while each
 * nullable Int, the solutions list and the textbook are preceded by a 1/0 presence flag. Solution
 * and TextBook write and read their own data inline in the middle of the same stream.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import com.welvorio.welvorio.json.getNullable
import com.welvorio.welvorio.json.jsonArrayMapToList
import org.json.JSONException
import org.json.JSONObject

data class Exercise(
    var id: String = "",
    var name: String? = null,
    var sectionName: String? = null,
    var pageNumber: String? = null,
    var numberOfSolutions: Int? = null,
    var topSolutionImageWidth: Int? = null,
    var topSolutionImageHeight: Int? = null,
    var topSolutionImageLargeURL: String? = null,
    var topSolutionImageLargeWidth: Int? = null,
    var topSolutionImageLargeHeight: Int? = null,
    var topSolutionImageURL: String? = null,
    var topSolutionTextContents: String? = null,
    var solutions: List<Solution>? = null,
    var textBook: TextBook? = null
    ) : Parcelable {

    /**
     * Returns true when the plain text is null, empty or only whitespace, so that the LaTeX form
     * is chosen whenever there is no usable text; for example, "  " gives true and "x = 2" gives
     * false.
     */
    fun shouldDisplayTopSolutionLaTeX(): Boolean {
        return topSolutionTextContents.isNullOrBlank()
    }

    fun takeSolutions(solutions: List<Solution>) {
        this.solutions = solutions
    }

    fun takeTextBook(textBook: TextBook) {
        this.textBook = textBook
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in Creator.createFromParcel exactly, because
     * changing one side alone shifts every later read onto the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(sectionName)
        parcel.writeString(pageNumber)
        // Each nullable Int is written as a flag followed by its value when present, or as the
        // flag alone when absent. For example, 3 is written as 1, 3 and null is written as 0.
        if (numberOfSolutions != null) {
            parcel.writeInt(1)
            parcel.writeInt(numberOfSolutions!!)
        } else {
            parcel.writeInt(0)
        }
        if (topSolutionImageWidth != null) {
            parcel.writeInt(1)
            parcel.writeInt(topSolutionImageWidth!!)
        } else {
            parcel.writeInt(0)
        }
        if (topSolutionImageHeight != null) {
            parcel.writeInt(1)
            parcel.writeInt(topSolutionImageHeight!!)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(topSolutionImageLargeURL)

        if (topSolutionImageLargeWidth != null) {
            parcel.writeInt(1)
            parcel.writeInt(topSolutionImageLargeWidth!!)
        } else {
            parcel.writeInt(0)
        }
        if (topSolutionImageLargeHeight != null) {
            parcel.writeInt(1)
            parcel.writeInt(topSolutionImageLargeHeight!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(topSolutionImageURL)
        parcel.writeString(topSolutionTextContents)
        // The list is written as a flag, then its size, then each Solution in order, so an empty
        // list is written as 1, 0 and stays distinct from null, which is written as 0.
        if (solutions != null) {
            parcel.writeInt(1)
            parcel.writeInt(solutions!!.size)
            solutions!!.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        // The TextBook's own fields follow its flag directly in the stream, with no length prefix,
        // so the reader depends on TextBook.CREATOR consuming exactly what was written here.
        if (textBook != null) {
            parcel.writeInt(1)
            textBook!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)

        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Exercise> = Creator()

        /**
         * Builds an exercise from its JSON, together with its solutions and textbook.
         */
        @Throws(JSONException::class)
        fun mapJsonToCompleteExercise(json: JSONObject): Exercise {
            val exercise = transform(json)

            // Each element of the "solutions" array is turned into a Solution through its
            // JSONObject constructor, which replaces any list that transform left in place.
            exercise.takeSolutions(json.jsonArrayMapToList("solutions") { Solution(it) })

            // getJSONObject throws JSONException when "textbook" is missing or is not an object,
            // so this method never returns an exercise without a textbook.
            val rawTextBook = json.getJSONObject("textbook")
            val textBook = TextBook(rawTextBook)
            exercise.takeTextBook(textBook)
            return exercise
        }

        fun transform(json: JSONObject): Exercise {
            val exercise = Exercise()
            // getInt throws when "id" is missing or cannot be read as a number, and the value is
            // stored as text, so 42 becomes "42".
            exercise.id = json.getInt("id").toString()
            exercise.name = json.getNullable("name") as? String
            exercise.sectionName = json.getNullable("section_name") as? String
            exercise.pageNumber = json.getNullable("page_number") as? String

            // The safe cast turns any value that is not an Int, such as a String or a Long, into
            // null instead of throwing.
            exercise.numberOfSolutions = json.getNullable("number_of_solutions") as? Int
            exercise.topSolutionTextContents = json.getNullable("top_solution_result_text_contents") as? String
            exercise.topSolutionImageURL = json.getNullable("top_solution_result_image_url") as? String

            exercise.topSolutionImageWidth = json.getNullable("top_solution_result_image_width") as? Int
            exercise.topSolutionImageHeight = json.getNullable("top_solution_result_image_height") as? Int

            exercise.topSolutionImageLargeURL = json.getNullable("top_solution_result_image_large_url") as? String
            exercise.topSolutionImageLargeWidth = json.getNullable("top_solution_result_image_large_width") as? Int
            exercise.topSolutionImageLargeHeight = json.getNullable("top_solution_result_image_large_height") as? Int

            return exercise
        }
    }


    class Creator: Parcelable.Creator<Exercise> {
        override fun createFromParcel(parcel: Parcel): Exercise {

            val id = parcel.readString()
            val name = parcel.readString()
            val sectionName = parcel.readString()
            val pageNumber = parcel.readString()

            // The flag is read first and the value is read only when the flag is nonzero, which
            // mirrors the writes in writeToParcel.
            val numberOfSolutions: Int? = parcel.run { if (readInt() != 0) readInt() else null }
            val topSolutionImageWidth: Int? = parcel.run { if (readInt() != 0) readInt() else null }
            val topSolutionImageHeight: Int? = parcel.run { if (readInt() != 0) readInt() else null }

            val topSolutionImageLargeURL = parcel.readString()

            val topSolutionImageLargeWidth: Int? = parcel.run { if (readInt() != 0) readInt() else null }
            val topSolutionImageLargeHeight: Int? = parcel.run { if (readInt() != 0) readInt() else null }

            val topSolutionImageURL = parcel.readString()
            val topSolutionTextContents = parcel.readString()

            val solutions: List<Solution>? =
                    parcel.run {
                        if (readInt() != 0) {
                            val count = readInt()
                            // The MutableList constructor runs the lambda count times in order,
                            // and each run consumes exactly one Solution from the parcel.
                            MutableList<Solution>(count, {
                                Solution.CREATOR.createFromParcel(parcel)
                            })
                        } else null
                    }

            val textBook: TextBook? = parcel.run  {
                if(readInt() != 0) {
                    TextBook.CREATOR.createFromParcel(parcel)
                } else null
            }

            return Exercise(
                    id,
                    name,
                    sectionName,
                    pageNumber,
                    numberOfSolutions,
                    topSolutionImageWidth,
                    topSolutionImageHeight,
                    topSolutionImageLargeURL,
                    topSolutionImageLargeWidth,
                    topSolutionImageLargeHeight,
                    topSolutionImageURL,
                    topSolutionTextContents,
                    solutions,
                    textBook)
        }

        /**
         * The array starts filled with nulls, and the framework fills its slots itself.
         */
        override fun newArray(size: Int): Array<Exercise?> {
            return arrayOfNulls(size)
        }
    }
}
