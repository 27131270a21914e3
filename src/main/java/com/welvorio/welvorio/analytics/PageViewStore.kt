package com.welvorio.welvorio.analytics

import com.welvorio.welvorio.libs.zip
import m.b.h0.b
import m.b.o_2

internal class PageViewStore {
    private var controllersSubject = b.p0<PageViewController>()
    private var actionsSubject = b.p0<PageActionEvent>()

    private val pendingEvents: MutableList<RawEvent> = mutableListOf()

    private fun getState(): o_2<List<PageView>> = zip(
        o_2.P(this.controllersSubject.r0().toList() as? List<PageViewController> ?: emptyList()),
        o_2.P(this.actionsSubject.r0().toList() as? List<PageActionEvent> ?: emptyList())
    ).R { this.mergeControllers(it.first, it.second) }

    /**
     * Each controller's actions become exactly the events whose pageViewId matches its id. Events
     * matching no controller are dropped. Controllers are changed in place, not copied.
     */
    private fun mergeControllers(controllers: List<PageViewController>, events: List<PageActionEvent>): List<PageViewController> {
        val mergedControllers = mutableListOf<PageViewController>()
        controllers.forEach { controller ->
            controller.replaceActions(events.filter {
                it.pageViewId == controller.id
            })

            mergedControllers.add(controller)
        }

        return mergedControllers.toList()
    }

    /**
     * The previous pending list is discarded, not merged.
     */
    fun replaceEvents(inputs: List<RawEvent>) {
        this.pendingEvents.clear()
        this.pendingEvents.addAll(inputs)
    }

    fun emitAction(value: PageActionEvent) {
        this.actionsSubject.onNext(value)
    }

    fun emitPageView(pageView: PageViewController?) {
        if (pageView == null) {
            return
        }

        this.controllersSubject.onNext(pageView)
    }

    /**
     * Fresh subjects drop earlier page views and actions from the state. pendingEvents is kept.
     */
    fun reset() {
        this.controllersSubject = b.p0()
        this.actionsSubject = b.p0()
    }

    /**
     * first holds only the current page views. second appends pendingEvents to them and is what
     * gets posted.
     */
    fun observeState(): o_2<Pair<List<RawEvent>, List<RawEvent>>> =
        getState()
                .R { pageViews ->
                    pageViews.map { it.toMap() }
                }
                .R { currentMap ->
                    Pair(currentMap, currentMap + pendingEvents)
                }
}
