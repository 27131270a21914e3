/*
 * Callback for picking a book subject, along with its position in the list.
 */
package com.welvorio.welvorio.adapters

import com.welvorio.welvorio.models.BookSubject

interface SubjectSelectListener {
    fun onSubjectSelected(position: Int, subject: BookSubject)
}
