/*
 * Creates the app's Room database, stored in the named file.
 */
package com.welvorio.welvorio.persistence

import android.content.Context
import androidx.room.Room

fun buildDatabase(appContext: Context, databaseFile: String): AppDatabase {
    val configuration = Room.databaseBuilder(appContext, AppDatabase::class.java, databaseFile)
    // When a migration path is missing, Room drops and recreates the tables, losing stored data.
    configuration.fallbackToDestructiveMigration()
    return configuration.build()
}
