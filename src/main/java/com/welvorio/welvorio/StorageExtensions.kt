/*
 * Wraps the synchronous Hawk calls of StorageManager in Rx types, so reads and writes run only on
 * subscription, and missing values or failed saves become stream errors. Session, purchase and
 * consent keys each get their own helpers. The consent helpers stay synchronous and return plain
 * values or null.
 */
package com.welvorio.welvorio

import com.welvorio.welvorio.ConsentManager.ConsentKey
import com.welvorio.welvorio.AccountManager.SessionKey
import com.welvorio.welvorio.BillingManager.PurchaseKey
import com.welvorio.welvorio.json.toError
import io.reactivex.Completable
import io.reactivex.Observable
import org.json.JSONObject

/**
 * Saving waits until subscription, and a false result from save becomes an error instead of a Unit
 * emission.
 */
fun <T> StorageManager.put(key: PurchaseTokenSource, value: T): Observable<Unit> =
    Observable.defer {
        if (save(key, value)) Observable.just(Unit)
        else Observable.error("Could not save item to HAWK".toError())
    }

/**
 * The Completable turned into an Observable completes without emitting any item, so a downstream
 * map never runs.
 */
fun StorageManager.deleteValueOf(key: PurchaseTokenSource): Observable<Unit> =
    Completable.fromAction { remove(key) }.toObservable()

fun StorageManager.erase(): Completable = Completable.fromAction { deleteAll() }

fun StorageManager.jwtAuthorizationToken(): Observable<String> =
    Observable.defer {
        // The token is read inside defer, so each subscription sees what is stored now, not what
        // was stored when the method was called.
        val token: String? = get(SessionKey.JWT_TOKEN)
        if (token != null) Observable.just(token) else Observable.error("No authorization token found".toError())
    }

/**
 * The value is stored with a "JWT " prefix, so after inserting "abc", jwtAuthorizationToken emits
 * "JWT abc".
 */
fun StorageManager.insertJWTAuthorizationToken(value: String): Observable<Unit> =
    put(SessionKey.JWT_TOKEN, "JWT $value")

fun StorageManager.insertRememberUserEmail(value: String): Observable<Unit> =
    put(SessionKey.REMEMBER_USER_EMAIL, value)

fun StorageManager.resetPasswordDeepLinkData(): Observable<JSONObject> =
    Observable.defer {
        val data = get<JSONObject>(SessionKey.RESET_PASSWORD_DEEP_LINK_DATA)
        if (data != null) Observable.just(data)
        else Observable.error("Couldn't find reset password deep link data".toError())
    }

fun StorageManager.insertResetPasswordDeepLinkData(jsonObject: JSONObject): Observable<Unit> =
    put(SessionKey.RESET_PASSWORD_DEEP_LINK_DATA, jsonObject)

fun StorageManager.rememberUserEmail(): Observable<String> =
    Observable.defer {
        val email: String? = get(SessionKey.REMEMBER_USER_EMAIL)
        if (email != null) Observable.just(email)
        else Observable.error("No remember email found.".toError())
    }

fun StorageManager.removeRememberUserEmail(): Observable<Unit> =
    deleteValueOf(SessionKey.REMEMBER_USER_EMAIL)

fun StorageManager.insertSubscriptionToken(token: String): Observable<Unit> =
    put(PurchaseKey.GOOGLE_PURCHASE_TOKEN, token)

/**
 * The write runs at call time rather than on subscription, and the Boolean from save is not passed
 * back.
 */
fun StorageManager.insertUserConsent(value: Map<String, Any>) {
    save(ConsentKey.CONSENT, value)
}

fun StorageManager.insertUserConsentCollected(value: Boolean) {
    save(ConsentKey.CONSENTCOLLECTED, value)
}

/**
 * Null means no consent map has been stored under this key yet.
 */
fun StorageManager.userConsent(): Map<String, Any?>? {
    return get(ConsentKey.CONSENT)
}

/**
 * Null here means the flag was never saved, which is different from a stored false.
 */
fun StorageManager.userConsentCollected(): Boolean? {
    return get(ConsentKey.CONSENTCOLLECTED)
}
