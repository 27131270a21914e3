/*
 * Turns a subject name into the search title: "Search ", the name after capitalizeSentence, two
 * spaces, then "Books".
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.json.capitalizeSentence
import io.reactivex.functions.Function

internal object SearchTitleFormatter : Function<String, String> {
    override fun apply(subjectName: String): String = subjectName.formatTitle()

    private fun String.formatTitle(): String = "Search ${capitalizeSentence()}  Books"
}
