/*
 * Counts viewed solutions in a BehaviorSubject and emits on an unlock subject when the count
 * crosses a threshold while the account has no subscription. Increments land after a 1.5 second
 * delay. Each new count is checked against accountManager.hasSubscription, and a hit emits an
 * unlock and resets the count to 0. An EventBus event raises the threshold while its flag is set,
 * and reset swaps in fresh subjects and resubscribes.
 */
package com.welvorio.welvorio

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class ViewCountPresenter(private val accountManager: AccountManager) {

    private val disposables = CompositeDisposable()
    private var trueXPresented = false
    /**
     * Set only inside the counter after a first unlock; once true, the threshold moves from above
     * 2 to 4 or more. reset leaves it as it is.
     */
    private var hasSubscription = false

    private object ViewCountLogger: Consumer<Int> {
        override fun accept(numberViews: Int) {
            Timber.d("# of viewed solutions == $numberViews")
        }
    }

    private object SubscriptionLogger: Consumer<Pair<Boolean, Int>> {
        override fun accept(m: Pair<Boolean, Int>) {
            Timber.d("hasSubscription == ${m.first}")
        }
    }

    private var viewCountSubject: BehaviorSubject<Int> = BehaviorSubject.create()
    private var unlockSubject: BehaviorSubject<Unit> = BehaviorSubject.create()

    private object NotSubscribedFilter: Predicate<Pair<Boolean, Int>> {
        override fun test(it: Pair<Boolean, Int>): Boolean {
            return !it.first
        }
    }

    private class ToCountPairMapper(private val count: Int): Function<Boolean, Pair<Boolean, Int>> {
        override fun apply(it: Boolean): Pair<Boolean, Int> {
            return Pair(it, count)
        }
    }

    /**
     * Registers with the default EventBus on construction, for as long as this single lives.
     */
    init {
        registerEventBus()
        subscribeToCounter()
    }

    /**
     * Subscribed once at construction and again after each reset, so each count is judged once.
     */
    private fun subscribeToCounter() {
        disposables.add(viewCountSubject.subscribeOn(Schedulers.io())
            .doOnNext(ViewCountLogger)
            .flatMap { value -> accountManager.hasSubscription().map(ToCountPairMapper(value)) }
            .doOnNext(SubscriptionLogger)
            .filter(NotSubscribedFilter)
            .subscribe { output ->
                val (_, count) = output
                Timber.d("wasTrueXPresented $trueXPresented")
                // With both flags false, the third view (count 3) unlocks; emitting 0 runs the
                // chain again, and 0 meets no threshold.
                if (!trueXPresented && !hasSubscription && count > 2) {
                    hasSubscription = true
                    unlockSubject.onNext(Unit)
                    viewCountSubject.onNext(0)
                }
                if (!trueXPresented && hasSubscription && count >= 4) {
                    unlockSubject.onNext(Unit)
                    viewCountSubject.onNext(0)
                }
                // While the EventBus flag is set, 8 views are needed; that unlock clears the flag.
                if (trueXPresented && count >= 8) {
                    unlockSubject.onNext(Unit)
                    viewCountSubject.onNext(0)
                    trueXPresented = false
                }
             }
       )
    }

    private fun registerEventBus() = EventBus.getDefault().register(this)

    private fun unregisterEventBus() = EventBus.getDefault().unregister(this)

    @Subscribe
    fun onEvent(output: Map<String, Boolean>) {
        // A map without this key clears the flag.
        trueXPresented = output["com.welvorio.welvorio.adstack.trueX.was.presented"] ?: false
    }

    /**
     * Zero before the first emission, when the subject holds no value.
     */
    private fun getCurrentCount() = viewCountSubject.value ?: 0

    fun decrementViewCount() {
        val previousCount = getCurrentCount()
        // Clamped so the count never goes below 0.
        val currentCount: Int = if (getCurrentCount() > 0) {
            previousCount - 1
        } else {
            0
        }

        viewCountSubject.onNext(currentCount)
    }

    fun incrementViewCountDebounced() {
        val previousCount = getCurrentCount()
        // The new value is computed now but emitted 1.5 seconds later, so two calls inside that
        // window both emit the same value; for example, 2 becomes 3 twice.
        val currentCount: Int = if (getCurrentCount() > 0) {
            previousCount + 1
        } else {
            1
        }

        disposables.add(Observable.just(Unit)
            .delay(1500L, TimeUnit.MILLISECONDS)
            .subscribe {
                Timber.d("previous ${getCurrentCount()} and current $currentCount")

                viewCountSubject.onNext(currentCount)
            }
        )
    }

    /**
     * Fresh subjects drop the old count; observers of the previous unlock subject receive nothing
     * more. Cleared, not disposed: the single keeps counting for the next screen.
     */
    fun reset() {
        viewCountSubject = BehaviorSubject.create()
        unlockSubject = BehaviorSubject.create()
        // Clearing also disposes pending delayed increments, which would otherwise read the field
        // and emit into the new subject.
        disposables.clear()
        // Must follow the subject swap so the new chain observes the new subject.
        subscribeToCounter()
    }

    fun getUnlockObservable(): Observable<Unit> = unlockSubject
}
