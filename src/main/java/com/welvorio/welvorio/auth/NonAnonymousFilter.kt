/*
 * Passes only users whose isAnonymous flag is false.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.User
import io.reactivex.functions.Predicate

object NonAnonymousFilter : Predicate<User> {
    override fun test(t: User): Boolean = !t.isAnonymous
}
