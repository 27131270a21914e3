package com.welvorio.welvorio.ui.fragments

import com.welvorio.welvorio.models.Book

/**
 * Callbacks for opening or dismissing one book shown in the gallery.
 */
interface BookGalleryListener {

    fun onDismissBook(book: Book)

    fun onOpenBook(book: Book)

}
