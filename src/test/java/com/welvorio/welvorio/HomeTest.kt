/*
 * Drives the home screen through Robolectric the way a user would. Each test reaches HomeActivity
 * by the launcher's route: it starts SplashActivity and then follows the screen that splash starts
 * next. The test then stores books through the Koin BookDao, taps views, and polls with waitUntil
 * until the container fragment, the list cell or the offline view shows the change. A started
 * screen is checked by the class name in the intent that nextStarted returns.
 */
package com.welvorio.welvorio

import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.entity.BookEntity
import com.welvorio.welvorio.ui.activities.BookActivity
import com.welvorio.welvorio.ui.activities.BrowseSubjectsActivity
import com.welvorio.welvorio.ui.activities.HomeActivity
import com.welvorio.welvorio.ui.activities.ScanActivity
import com.welvorio.welvorio.ui.activities.SearchActivity
import com.welvorio.welvorio.ui.activities.SettingsActivity
import com.welvorio.welvorio.ui.activities.SplashActivity
import com.welvorio.welvorio.ui.fragments.BookGalleryEmptyStateFragment
import com.welvorio.welvorio.ui.fragments.BookGalleryFragment
import com.welvorio.welvorio.ui.viewholders.BookGalleryViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {

    /**
     * Checks that the launcher entry is SplashActivity and that splash hands off straight to
     * HomeActivity, so a change to the start-up route fails in every test; home is launched with
     * the exact intent that splash started.
     */
    private fun home(): HomeActivity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        val splash = launch(SplashActivity::class.java, launcher).get()
        val next = nextStarted(splash)!!
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        return launch(HomeActivity::class.java, next).get()
    }

    @Test
    fun launcherOpensHomeWithTheEmptyStateThenTheSavedBook() {
        val home = home()
        // With an empty store the container holds the empty-state fragment; the insert below must
        // swap in the gallery while the screen stays open, so home has to follow later changes to
        // the DAO.
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) is BookGalleryEmptyStateFragment }

        val book = Book(id = 1, title = "Calculus", isbn = "9781000000001", coverImageThumbnailUrl = "")
        background { KoinJavaComponent.get(BookDao::class.java).insert(BookEntity.compose(book)) }
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) is BookGalleryFragment }
        waitUntil { "Calculus" in texts(home) }
    }

    @Test
    fun aBookTheMenuAndTheBottomNavigationOpenTheirScreens() {
        // Here the book is stored before home opens, so the first cell only has to wait for
        // layout.
        background { KoinJavaComponent.get(BookDao::class.java).insert(BookEntity.compose(Book(id = 1, title = "Calculus", isbn = "9781000000001"))) }
        val home = home()
        // The nullable lookup is needed because the RecyclerView does not exist until the gallery
        // fragment has replaced the empty state.
        waitUntil { home.findViewById<RecyclerView?>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        home.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val book = nextStarted(home)!!
        assertEquals(BookActivity::class.java.name, book.component!!.className)
        // The book travels as a serialized string under this extra key; comparing the deserialized
        // ISBN checks that the tapped cell opened its own book.
        assertEquals("9781000000001", Book.deserialize(book.getStringExtra("com.welvorio.welvorio.book.in.bundle.from.home.activity")!!).isbn)

        home.toolbar.menu.performIdentifierAction(R.id.home_activity_menu_settings_item, 0)
        assertEquals(SettingsActivity::class.java.name, nextStarted(home)!!.component!!.className)
        // Each bottom-navigation item is selected in turn, and the next started intent is read
        // right after that selection, so each item is checked against exactly its own screen.
        mapOf(R.id.bottom_navigation_view_action_search to SearchActivity::class.java,
                R.id.bottom_navigation_view_action_scan to ScanActivity::class.java,
                R.id.bottom_navigation_view_action_browse to BrowseSubjectsActivity::class.java).forEach { (item, screen) ->
            home.bottomNavigationView.selectedItemId = item
            assertEquals(screen.name, nextStarted(home)!!.component!!.className)
        }
    }

    @Test
    fun offlineCoversHomeAndBackDoesNothingUntilTheConnectionReturns() {
        val home = home()
        // The shadow lets the test swap the active network; the real NetworkInfo is kept first so
        // that it can be put back.
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // Offline, the no-network view is attached directly under mainLayout; the identity check
        // requires that exact parent.
        waitUntil { home.noNetworkView.parent === home.mainLayout }
        home.onBackPressed()
        // While the no-network view covers the screen, back must leave home open.
        assertFalse(home.isFinishing)

        connectivity.setActiveNetworkInfo(online)
        // Once the network returns, the view is detached again, so its parent is null.
        waitUntil { home.noNetworkView.parent == null }
    }

    @Test
    fun deleteFromTheLongPressOverlayRemovesTheBook() {
        // The DAO is kept in a local so that the insert and the later getAll go through one
        // reference.
        val books = KoinJavaComponent.get(BookDao::class.java)
        val home = home()
        background { books.insert(BookEntity.compose(Book(id = 1, title = "Calculus", isbn = "9781000000001"))) }
        waitUntil { home.findViewById<RecyclerView?>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) != null }
        val cell = home.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0) as BookGalleryViewHolder

        cell.itemView.performLongClick()
        // The long press must reveal the cell's overlay first, because the delete button is
        // reached through it.
        assertEquals(View.VISIBLE, cell.longPressView.visibility)
        cell.deleteButton.performClick()

        // Both the stored rows and the screen are checked: the DAO must be empty, and the gallery
        // must fall back to the empty state once its only book is gone.
        waitUntil { background { books.getAll() }.isEmpty() }
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.frameLayoutContainer) is BookGalleryEmptyStateFragment }
    }
}
