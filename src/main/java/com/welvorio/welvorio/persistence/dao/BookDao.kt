/*
 * Room access to stored books, with each row keyed by ISBN. Reads come as a Flowable list that
 * re-emits when the table changes, or as a one-shot list, newest ISBN first by string order.
 * Writes replace any row with the same ISBN.
 */
package com.welvorio.welvorio.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.welvorio.welvorio.persistence.entity.BookEntity
import io.reactivex.Flowable

@Dao
interface BookDao {
    @Query("SELECT * FROM BookEntity ORDER BY ISBN DESC")
    fun observeAll(): Flowable<List<BookEntity>>

    @Query("SELECT * FROM BookEntity ORDER BY ISBN DESC")
    fun getAll(): List<BookEntity>

    @Query("DELETE FROM BookEntity")
    fun deleteAll()

    @Query("DELETE FROM BookEntity WHERE ISBN = :isbn")
    fun deleteByIsbn(isbn: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(book: BookEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(books: List<BookEntity>)

    /**
     * Both steps run in one transaction, so if the insert fails the delete is rolled back too. An
     * empty list simply clears the table.
     */
    @Transaction
    fun deleteAllAndInsert(books: List<BookEntity>) {
        deleteAll()
        insertAll(books)
    }
}
