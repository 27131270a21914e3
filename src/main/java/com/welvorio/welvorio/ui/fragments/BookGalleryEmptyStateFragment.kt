/*
 * Shows the book gallery's empty-state layout by inflating it unattached, so the host container
 * adds the view; the fragment holds no state and binds no data.
 */
package com.welvorio.welvorio.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welvorio.welvorio.R

class BookGalleryEmptyStateFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_gallery_empty_state, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
