package com.welvorio.welvorio

import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.fragments.AnswersOnlyFragment
import com.welvorio.welvorio.ui.fragments.TableOfContentFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadBookTest : AppTest() {

    private fun rows(activity: BookActivity, id: Int): RecyclerView = activity.findViewById(id)

    @Test
    fun probe() {
        val book = background { KoinJavaComponent.get(RemoteApi::class.java).fetchBook("9781000000001").blockingFirst() }
        val intent = Intent(app, BookActivity::class.java).putExtra("com.welvorio.welvorio.book.in.bundle.from.home.activity", book.serialize())
        val activity = launch(BookActivity::class.java, intent).get()
        waitUntil { "1.1 The Idea of a Limit" in texts(activity) }
        rows(activity, R.id.fragment_chapter_section_recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.activity_book_frameLayout) is AnswersOnlyFragment }
        waitUntil { texts(activity).size > 5 }
        println("TEXTS1 " + texts(activity))
        activity.findViewById<EditText>(R.id.book_detail_header_view_pageNumberEditText).apply { requestFocus(); setText("45"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitUntil { "45" in texts(activity) }
        Thread.sleep(500); waitUntil { true }
        println("TEXTS2 " + texts(activity))
        activity.findViewById<android.view.View>(R.id.book_detail_header_view_nextPageButton).performClick()
        Thread.sleep(1000); waitUntil { true }
        println("TEXTS3 " + texts(activity))
        activity.findViewById<EditText>(R.id.book_detail_header_view_pageNumberEditText).apply { requestFocus(); setText("30"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        Thread.sleep(1000); waitUntil { true }
        println("TEXTS4 " + texts(activity))
    }
}
