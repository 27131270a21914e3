/*
 * Reads the subject name string from the browse screen's bundle. Bundle.getString gives null when
 * the key is missing.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import io.reactivex.functions.Function

internal object SubjectNameExtractor : Function<Bundle, String> {
    override fun apply(bundle: Bundle): String? =
        bundle.readSubjectName()

    private fun Bundle.readSubjectName(): String? =
        getString("com.welvorio.welvorio.Browse.specific.subject.activity.args2")
}
