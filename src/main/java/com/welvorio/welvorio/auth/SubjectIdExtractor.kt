/*
 * Reads the subject id int from the browse screen's bundle. A missing key yields 0 through
 * Bundle.getInt.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import io.reactivex.functions.Function

internal object SubjectIdExtractor : Function<Bundle, Int> {
    override fun apply(bundle: Bundle): Int =
        bundle.readSubjectId()

    private fun Bundle.readSubjectId(): Int =
        getInt("com.welvorio.welvorio.Browse.specific.subject.activity.args1")
}
