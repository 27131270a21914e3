/*
 * Room row for one book: the ISBN is the primary key and the whole Book is kept as a Gson JSON
 * string in content.
 */
package com.welvorio.welvorio.persistence.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.welvorio.welvorio.models.Book

@Entity
data class BookEntity(
    @PrimaryKey var isbn: String = "",

    @ColumnInfo(name = "content")
    var content: String = "",

    @Ignore var book: Book? = null
) {
    companion object {
        fun compose(book: Book) = BookEntity(isbn = book.isbn, content = book.serialize())
        fun fromJson(string: String): Book = Gson().fromJson<Book>(string, Book::class.java)
    }

    /**
     * Rebuilds the Book from content alone, with a new Gson per call; the ignored book field is
     * never read or filled.
     */
    fun toBook(): Book = fromJson(content)
}
