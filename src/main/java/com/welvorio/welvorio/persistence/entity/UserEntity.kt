/*
 * Room row for a user with one column per field, keyed by the integer id. Every field has a
 * default, so Kotlin also emits a no-argument constructor Room can use.
 */
package com.welvorio.welvorio.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Inserts through UserDao replace any row with the same id, and update matches on id. The id alone
 * therefore decides which stored user a write affects, and a user left at the default 0 shares
 * that key with any other such user.
 */
@Entity
data class UserEntity(
    @PrimaryKey
    var id: Int = 0,

    @ColumnInfo(name = "username")
    var username: String = "",

    @ColumnInfo(name = "display_name")
    var displayName: String = "",

    @ColumnInfo(name = "profile_picture")
    var profilePicture: String = "",

    @ColumnInfo(name = "firstname")
    var firstname: String = "",

    @ColumnInfo(name = "lastname")
    var lastname: String = "",

    @ColumnInfo(name = "email")
    var email: String = "",

    @ColumnInfo(name = "pro")
    var pro: Boolean = false,

    @ColumnInfo(name = "is_high_school_premium")
    var isHighSchoolPremium: Boolean = false,

    @ColumnInfo(name = "is_college_premium")
    var isCollegePremium: Boolean = false,

    @ColumnInfo(name = "google_token")
    var googleToken: String = "",

    @ColumnInfo(name = "is_anonymous")
    var isAnonymous: Boolean = false
)
