/*
 * Room access to the UserEntity table, which is read as holding a single user: getUser takes the
 * first row or null.
 */
package com.welvorio.welvorio.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welvorio.welvorio.persistence.entity.UserEntity

@Dao
interface UserDao {
    @Query("""SELECT * FROM UserEntity LIMIT 1""")
    fun getUser(): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: UserEntity)

    @Query("""DELETE FROM UserEntity""")
    fun deleteAll()

    /**
     * Returns how many rows matched the entity's id, which is 0 when none did.
     */
    @Update
    fun update(user: UserEntity): Int
}
