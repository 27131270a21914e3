/*
 * Keeps every page view and action emitted since the last reset in replay subjects. On request it
 * attaches to each page view the actions whose pageViewId matches it. It then flattens the page
 * views to maps, sent together with a list of pending events.
 */
package com.welvorio.welvorio.analytics

import com.welvorio.welvorio.libs.zipping
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class PageViewStore {
    private var controllersSubject = ReplaySubject.create<PageViewController>()
    private var actionsSubject = ReplaySubject.create<EKPageAction>()

    private val pendingEvents: MutableList<RawEvent> = mutableListOf()

    /**
     * Snapshots of the values replayed so far; emits once and completes.
     */
    private fun getState(): Observable<List<PageView>> = Observable.just(this.controllersSubject.values.toList() as? List<PageViewController> ?: emptyList()).zipping(
        Observable.just(this.actionsSubject.values.toList() as? List<EKPageAction> ?: emptyList())
    ).map { this.mergeControllers(it.first, it.second) }

    /**
     * Example: page views A and B with actions a1(A), a2(A) and x1(C) give A [a1, a2] and B
     * nothing. x1 appears nowhere in the output but stays in the subject.
     */
    private fun mergeControllers(controllers: List<PageViewController>, events: List<EKPageAction>): List<PageViewController> {
        val mergedControllers = mutableListOf<PageViewController>()
        controllers.forEach { controller ->
            controller.replaceActions(events.filter {
                it.pageViewId == controller.id
            })

            mergedControllers.add(controller)
        }

        return mergedControllers.toList()
    }

    fun replaceEvents(inputs: List<RawEvent>) {
        this.pendingEvents.clear()
        this.pendingEvents.addAll(inputs)
    }

    fun emitAction(value: EKPageAction) {
        this.actionsSubject.onNext(value)
    }

    fun emitPageView(pageView: PageViewController?) {
        if (pageView == null) {
            return
        }

        this.controllersSubject.onNext(pageView)
    }

    /**
     * New subjects drop all stored page views and actions; pendingEvents keeps its contents.
     */
    fun reset() {
        this.controllersSubject = ReplaySubject.create()
        this.actionsSubject = ReplaySubject.create()
    }

    /**
     * first holds the current maps, second those followed by the pending ones. With 2 page views
     * and 3 pending events, first has 2 items and second 5.
     */
    fun observeState(): Observable<Pair<List<RawEvent>, List<RawEvent>>> =
        getState()
                .map { pageViews ->
                    pageViews.map { it.toMap() }
                }
                .map { currentMap ->
                    Pair(currentMap, currentMap + pendingEvents)
                }
}
