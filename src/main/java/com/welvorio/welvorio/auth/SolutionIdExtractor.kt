/*
 * Reads the solution id int from the screen bundle. Bundle.getInt yields 0 when the key is absent.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import io.reactivex.functions.Function

internal object SolutionIdExtractor : Function<Bundle, Int> {
    override fun apply(bundle: Bundle) =
        bundle.readSolutionId()

    private fun Bundle.readSolutionId() =
        getInt("com.welvorio.welvorio.comments.activity.solution_id.args")
}
