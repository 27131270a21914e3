/*
 * Shows a fixed no-content layout by inflating it without attaching it to the container, so the
 * fragment manager adds it; there is no state or data binding.
 */
package com.welvorio.welvorio.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.welvorio.welvorio.R

class NoContentEmptyStateFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_content_empty_state, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
