/*
 * Models a named group of exercises inside a chapter, built from JSON or rebuilt from a Parcel.
 * The exercise list is parcelled as a presence flag, then a count, then each Exercise written by
 * its own writeToParcel. createFromParcel reads that sequence back through Exercise.CREATOR.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import com.welvorio.welvorio.json.jsonArrayMapToList
import org.json.JSONObject
import java.util.ArrayList

data class ExerciseGroup (
        var chapterName: String? = null,
        var id: Int = 0,
        var name: String? = null,
        var exercises: List<Exercise>? = null
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(chapterName)
        // id is a non-null Int, so it is written bare, with no presence flag.
        id.let { parcel.writeInt(it) }
        parcel.writeString(name)
        if (exercises != null) {
            parcel.writeInt(1)
            // A list of two exercises is written as 1, 2, then the two exercise payloads. A null
            // list is written as a single 0.
            parcel.writeInt(this.exercises?.size!!)
            for (exercise in this.exercises!!) {
                exercise.writeToParcel(parcel, 0)
            }
        }
        else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseGroup> =
                object : Parcelable.Creator<ExerciseGroup> {
                    override fun createFromParcel(source: Parcel): ExerciseGroup {
                        return ExerciseGroup(
                                source.readString(),
                                source.readInt(),
                                source.readString(),
                                if (source.readInt() == 0) null else {
                                    // The count read from the parcel sizes the ArrayList up front.
                                    // A null list (flag 0) stays distinct from an empty one (flag
                                    // 1, count 0).
                                    val count = source.readInt()
                                    ArrayList<Exercise>(count).apply {
                                        for (i in 0 until count) {
                                            add(Exercise.CREATOR.createFromParcel(source))
                                        }
                                    }
                                }
                        )
                    }

                    override fun newArray(size: Int): Array<ExerciseGroup?> {
                        return arrayOfNulls(size)
                    }
                }
    }

    /**
     * Placeholder values satisfy the primary constructor, and every one is then overwritten. A
     * missing chapter_name, id or name throws JSONException. Each element of the exercises array
     * is converted by Exercise.transform.
     */
    constructor(json: JSONObject) : this("", 0, "", null) {
        this.chapterName = json.getString("chapter_name")
        this.id = json.getInt("id")
        this.name = json.getString("name")
        this.exercises = json.jsonArrayMapToList("exercises") {
            Exercise.transform(it)
        }
    }
}
