/*
 * Builds the same user from three sources: the server's JSON, a Parcel, and a stored UserEntity,
 * which it can also produce. JSON fields are read with getNullable plus a safe cast, so a missing,
 * null or wrongly typed value becomes null. The Parcel constructor has to read fields in exactly
 * the order that writeToParcel writes them.
 */
package com.welvorio.welvorio.models

import android.os.Parcel
import android.os.Parcelable
import com.welvorio.welvorio.json.getNullable
import com.welvorio.welvorio.persistence.entity.UserEntity
import org.json.JSONObject

/**
 * The signed-in (or anonymous) user, as the server sends it under "user" and as the users table
 * keeps it. pro is the legacy high-school plan.
 */
data class User(
    var id: Int? = null,
    var username: String? = null,
    var displayName: String? = null,
    var profilePicture: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var pro: Boolean = false,
    var isHighSchoolPremium: Boolean = false,
    var isCollegePremium: Boolean = false,
    var googleToken: String? = null,
    var isAnonymous: Boolean = false
) : Parcelable {

    /**
     * A JSON null comes back from getNullable as JSONObject.NULL, and "as?" turns it into null. A
     * value of another type, such as an id sent as "5", also becomes null. Missing booleans read
     * as false, and isAnonymous is never read from JSON, so it stays false.
     */
    constructor(json: JSONObject) : this(
        json.getNullable("id") as? Int,
        json.getNullable("username") as? String,
        json.getNullable("display_name") as? String,
        json.getNullable("profile_picture") as? String,
        json.getNullable("first_name") as? String,
        json.getNullable("last_name") as? String,
        json.getNullable("email") as? String,
        json.optBoolean("pro"),
        json.optBoolean("is_high_school_premium"),
        json.optBoolean("is_college_premium"),
        json.getNullable("google_token") as? String
    )

    /**
     * Arguments are evaluated left to right. The first one reads the presence flag and then, only
     * if that flag is set, the id. Every read after it must match the write order in
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
        parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0,
        parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0
    )

    fun hasHighSchoolLegacyOrPremiumSubscription() = pro || isHighSchoolPremium

    fun hasCollegeSubscription() = isCollegePremium

    /**
     * True when any of pro, isHighSchoolPremium or isCollegePremium is set.
     */
    fun hasSubscription() = hasHighSchoolLegacyOrPremiumSubscription() || hasCollegeSubscription()

    /**
     * Nulls become 0 or "", so the entity holds no nulls. toUser does not turn them back, so a
     * null id comes back from a round trip as 0.
     */
    fun toEntity() = UserEntity(id ?: 0, username ?: "", displayName ?: "", profilePicture ?: "", firstName ?: "",
            lastName ?: "", email ?: "", pro, isHighSchoolPremium, isCollegePremium, googleToken ?: "", isAnonymous)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // A null id is written as a single 0; id 5 is written as 1 and then 5.
            if (id == null) writeInt(0) else { writeInt(1); writeInt(id!!) }
            listOf(username, displayName, profilePicture, firstName, lastName, email).forEach { writeString(it) }
            listOf(pro, isHighSchoolPremium, isCollegePremium).forEach { writeInt(if (it) 1 else 0) }
            writeString(googleToken)
            writeInt(if (isAnonymous) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel) = User(parcel)
            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }

        fun anonymous() = User(isAnonymous = true)

        fun toUser(entity: UserEntity) = User(entity.id, entity.username, entity.displayName, entity.profilePicture,
                entity.firstname, entity.lastname, entity.email, entity.pro, entity.isHighSchoolPremium,
                entity.isCollegePremium, entity.googleToken, entity.isAnonymous)

        /**
         * Both this and initFromSolution use the JSON constructor, so they parse identically.
         */
        fun initFromComment(json: JSONObject) = User(json)

        fun initFromSolution(json: JSONObject) = User(json)
    }
}
