package com.welvorio.welvorio

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.fragments.AnswersOnlyFragment
import com.welvorio.welvorio.ui.fragments.TableOfContentFragment
import com.welvorio.welvorio.ui.views.TextbookHeaderView
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadBookTest : AppTest() {

    private fun rows(activity: BookActivity, id: Int): RecyclerView = activity.findViewById(id)

    private fun find(v: android.view.View, cls: Class<*>): android.view.View? = if (cls.isInstance(v)) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), cls) }.firstOrNull() }

    @Test
    fun probe() {
        val intent = Intent(app, BookActivity::class.java).putExtra("com.welvorio.welvorio.book.in.bundle.from.search.or.browse.activity", SearchItem("x", "9781000000002", "").serializing())
            .putExtra("com.welvorio.welvorio.activity.needing.to.invoke.book.activity", "com.welvorio.welvorio.ui.activities.SearchActivity")
        val ctl = launch(BookActivity::class.java, intent)
        val activity = ctl.get()
        waitUntil { "1.1 Atomic Structure" in texts(activity) }
        println("TEXTS0 " + texts(activity))
        find(activity.window.decorView, com.welvorio.welvorio.ui.views.LockedSheeterView::class.java)!!.performClick()
        println("NEXT0 " + nextStarted(activity)?.let { it.component!!.className + " " + it.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) } })
        rows(activity, R.id.fragment_chapter_section_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.activity_book_frameLayout) is AnswersOnlyFragment }
        waitUntil { rows(activity, R.id.fragment_exercise_recyclerView).findViewHolderForAdapterPosition(1) != null }
        println("TEXTS1 " + texts(activity))
        rows(activity, R.id.fragment_exercise_recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        println("NEXT1 " + nextStarted(activity)?.let { it.component!!.className + " " + it.extras?.keySet()?.map { k -> k + "=" + it.extras!!.get(k) } })
        activity.onBackPressed()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.activity_book_frameLayout) is TableOfContentFragment }
        Thread.sleep(500); waitUntil { true }
        println("HEADERS " + activity.findViewById<android.view.ViewGroup>(R.id.book_detail_header_view_top_book_layout).childCount)
        println("TEXTS2 " + texts(activity))
        activity.onBackPressed()
        println("FIN " + activity.isFinishing + " " + nextStarted(activity))
    }
}
