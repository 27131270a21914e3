package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

data class Comment(
    var id: Int? = null,
    var comment: String? = null,
    var user: User? = null,
    var writeDate: String? = null
) : Parcelable {

    /**
     * Constructor for creating a [Comment] object from a [JSONObject].
     * @param [json] the given [JSONObject].
     */
    constructor(json: JSONObject) : this() {

        comment = json.getString("comment")

        writeDate = json.getString("write_date")

        id = json.getInt("id")

        user = User.initFromComment(json.getJSONObject("user"))
    }

    /**
     * Constructor for creating a [Comment] object from a [Parcel].
     * @param [parcel] the given [Parcel].
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()
    )

    /**
     * Describes the contents of this object.
     * @return 0.
     * @see [Parcelable.describeContents]
     */
    override fun describeContents(): Int = 0

    /**
     * Writes the object to a [Parcel].
     * @param [parcel] the [Parcel] to be written to.
     * @param [flags] additional flags.
     * @see [Parcelable.writeToParcel]
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.apply {

            // Write 0 for a null id, or 1 followed by the value, so the reader knows whether to
            // read it.
            if (id === null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(id!!)
            }

            writeString(comment)

            // The same presence flag guards user, whose fields follow inline in the parcel.
            if (user === null) {
                writeInt(0)
            } else {
                writeInt(1)
                user!!.writeToParcel(parcel, 0)
            }

            writeString(writeDate)

        }

    }

    companion object {

        /**
         * Creator for [Comment].
         * @see [Parcelable.Creator]
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<Comment> {
            /**
             * Instantiates a [Comment] from a [Parcel].
             * @param [parcel] the [Parcel] to instantiate [Comment] from.
             * @return the instantiated [Comment].
             */
            override fun createFromParcel(parcel: Parcel): Comment = Comment(parcel)

            /**
             * Creates an array of [Comment].
             * @param [size] the size.
             * @return an [Array] of type nullable [Comment].
             */
            override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
        }

        /**
         * Builds comments from the "objects" array in order; an empty array gives an empty list,
         * and a missing key throws JSONException.
         */
        fun transform(rootObject: JSONObject): List<Comment> = mutableListOf<Comment>().apply {
            rootObject.getJSONArray("objects").let {
                // With a length of 0, the range 0..-1 is empty, so nothing is added.
                for (i in 0..(it.length() - 1)) add(Comment(it.getJSONObject(i)))
            }
        }.toList()
    }
}
