package com.welvorio.welvorio.models

/**
 * The page whose number is nearest to pageName; the first page when pageName or no page name is a
 * number.
 */
fun closest(pages: List<Page>, pageName: String): Page {
    val wanted = pageName.trim().toDoubleOrNull() ?: return pages.first()
    return pages.minByOrNull { it.name.trim().toDoubleOrNull()?.let { n -> Math.abs(n - wanted) } ?: Double.MAX_VALUE }
            ?: pages.first()
}

/**
 * The page after (isNext) or before the page named pageNumber, staying on the first or last page at
 * either end; from a page the book lacks, the closest page is the starting point.
 */
fun findPrevOrNext(pages: List<Page>, pageNumber: String, isNext: Boolean): Page {
    val index = pages.indexOfFirst { it.name.trim() == pageNumber.trim() }
            .takeIf { it >= 0 } ?: pages.indexOf(closest(pages, pageNumber))
    return pages[(if (isNext) index + 1 else index - 1).coerceIn(0, pages.size - 1)]
}
