package com.welvorio.welvorio

import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindBooksTest : AppTest() {

    private fun fromHome(itemId: Int) = launch(HomeActivity::class.java).get().let { home ->
        home.findViewById<BottomNavigationView>(R.id.activity_home_bottom_navigationView).selectedItemId = itemId
        nextStarted(home)!!
    }

    @Test
    fun searchListsTheHitsAndATapOpensTheBook() {
        val intent = fromHome(R.id.bottom_navigation_view_action_search)
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        val search = launch(SearchActivity::class.java, intent).get()

        search.findViewById<SearchView>(R.id.searchView).setQuery("algebra 1", false)
        waitUntil { "Algebra 1" in texts(search) }
        println(texts(search))
        val list = search.findViewById<RecyclerView>(R.id.recyclerView)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val book = nextStarted(search)!!
        assertEquals(BookActivity::class.java.name, book.component!!.className)
        println(book.extras)
    }
}
