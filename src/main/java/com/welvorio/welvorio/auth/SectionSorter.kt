/*
 * Wraps each subject in a SectionItem and orders the sections by their sortKey.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.adapters.SectionItem
import com.welvorio.welvorio.models.BookSubject

fun List<BookSubject>.sortedSections() = map { SectionItem(it) }
    .sortedBy { it.sortKey() }
