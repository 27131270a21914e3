/*
 * Declares the app's Room database, which hands out the book and user DAOs through abstract
 * accessors.
 */
package com.welvorio.welvorio.persistence

import androidx.room.RoomDatabase
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.UserDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun bookDao(): BookDao

    abstract fun userDao(): UserDao
}
