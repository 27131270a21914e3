/*
 * Pairs each emitted email with the fixed string given at construction, email first.
 */
package com.welvorio.welvorio.auth

import io.reactivex.functions.Function

class ResetUrlMapper(private val deepLink: String) : Function<String, Pair<String, String>> {
    override fun apply(email: String): Pair<String, String> {
        return email to deepLink
    }
}
