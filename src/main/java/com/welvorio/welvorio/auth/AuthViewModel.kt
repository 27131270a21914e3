/*
 * Base ViewModel for auth screens that exposes RxJava streams of data of type T, errors and
 * Bundles. Subclasses push results into the subjects and register subscriptions in the shared
 * CompositeDisposable. When the ViewModel is cleared, those subscriptions are disposed first and
 * onReset runs afterwards.
 */
package com.welvorio.welvorio.auth

import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import com.welvorio.welvorio.AppConfig
import com.welvorio.welvorio.json.toError
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject

//TODO: think about the structure of these ViewModels, Subject<T> should maybe be kept private?

abstract class AuthViewModel<T> : ViewModel() {
    protected val disposables = CompositeDisposable()
    /**
     * A ReplaySubject keeps every emitted Bundle, so a subscriber that attaches late, for example
     * after rotation, receives all of them in order.
     */
    protected val bundleSubject: ReplaySubject<Bundle> = ReplaySubject.create()

    /**
     * The getter returns whichever subject is current, so observers subscribed before a
     * reassignment stay on the old subject.
     */
    var dataSubject: BehaviorSubject<T> = BehaviorSubject.create()
    var errorSubject: BehaviorSubject<Throwable> = BehaviorSubject.create()

    val errorObservable: Observable<Throwable>
        get() {
            return errorSubject
        }

    val bundleObservable: Observable<Bundle>
        get() {
            return bundleSubject
        }

    val dataObservable: Observable<T>
        get() {
            return dataSubject
        }

    open fun onResume() {

    }

    /**
     * Subclasses that override must call super, or the disposables are never disposed.
     */
    @CallSuper
    override fun onCleared() {
        disposables.dispose()
        onReset()
        super.onCleared()
    }

    fun postError(message: String) {
        errorSubject.onNext(message.toError())
    }

    //If additional work is needed to be done outside of disposing the disposables
    open fun onReset() {

    }

    /**
     * The config URLs are inserted into the href attributes as-is, so the result is meant for HTML
     * rendering.
     */
    fun buildTermsAndPrivacyText(environment: AppConfig): String {
        return "<span style=color:#00000000>By signing in, you are agreeing to Studyhub's <a href=${environment.termsOfUseUrl}><u>terms of service</u></a> and <a href=${environment.privacyPolicyUrl}><u>privacy policy</u></a> </span>"
    }

    /**
     * A null bundle is dropped, because RxJava subjects reject null values.
     */
    fun emitBundle(bundle: Bundle?) {
        bundle?.let {
            bundleSubject.onNext(bundle)
        }
    }

    //Allow Children to access disposables
    val subjectDisposables: CompositeDisposable
        get() = disposables
}
