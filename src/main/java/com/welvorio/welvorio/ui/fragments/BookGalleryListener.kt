package com.welvorio.welvorio.ui.fragments

import com.welvorio.welvorio.models.Book

/**
 * Callbacks for dismissing or deleting one book shown in the gallery.
 */
interface BookGalleryListener {

    fun onDismissBook(book: Book)

    fun onDeleteBook(book: Book)

}
