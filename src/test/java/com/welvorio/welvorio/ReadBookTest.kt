package com.welvorio.welvorio

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.ExerciseDetailActivity
import com.welvorio.welvorio.ui.fragments.AnswersOnlyFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadBookTest : AppTest() {

    private fun rows(activity: android.app.Activity, id: Int): RecyclerView = activity.findViewById(id)
    private fun all(v: View, cls: Class<*>): List<View> = (if (cls.isInstance(v)) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it), cls) } } ?: emptyList())
    private fun show(i: Intent?) = i?.let { it.component!!.className + " " + it.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) } }

    @Test
    fun probe() {
        val book = background { KoinJavaComponent.get(RemoteApi::class.java).fetchBook("9781000000001").blockingFirst() }
        val intent = Intent(app, BookActivity::class.java).putExtra("com.welvorio.welvorio.book.in.bundle.from.home.activity", book.serialize())
        val activity = launch(BookActivity::class.java, intent).get()
        waitUntil { "1.1 The Idea of a Limit" in texts(activity) }
        rows(activity, R.id.fragment_chapter_section_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.findViewById<RecyclerView?>(R.id.fragment_exercise_recyclerView)?.findViewHolderForAdapterPosition(2) != null }
        rows(activity, R.id.fragment_exercise_recyclerView).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val detailIntent = nextStarted(activity)!!
        println("NEXT1 " + show(detailIntent))
        val detail = launch(ExerciseDetailActivity::class.java, detailIntent).get()
        Thread.sleep(2000); waitUntil { true }
        println("DTEXTS " + texts(detail))
        val list = detail.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager)
        println("PAGER " + list.currentItem + " of " + list.adapter!!.count)
        Thread.sleep(2000); waitUntil { true }
        println("DTEXTS2 " + texts(detail))
        all(detail.window.decorView, RecyclerView::class.java).forEach { v -> val r = v as RecyclerView; println("RV " + r.id + " " + (r.adapter?.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } })) }
        all(detail.window.decorView, com.welvorio.welvorio.ui.views.DisplayBox::class.java).forEach { it.performClick(); println("BOX " + show(nextStarted(detail))) }
        all(detail.window.decorView, com.welvorio.welvorio.libs.TextImageView::class.java).forEach { println("IMG " + it.isShown + " " + (it as com.welvorio.welvorio.libs.TextImageView).url); it.performClick(); println("IMGCLICK " + show(nextStarted(detail))) }
    }
}
