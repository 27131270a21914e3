/*
 * Checks the app's core wiring outside any screen: the Room DAOs store, replace, update and delete
 * books and users, and the Koin graph resolves every type the screens ask for. The DAO test runs
 * its calls off the main thread through background, as the app's database work does.
 */
package com.welvorio.welvorio

import com.welvorio.welvorio.analytics.ElektraController
import com.welvorio.welvorio.api.ApiClient
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.auth.*
import com.welvorio.welvorio.models.User
import com.welvorio.welvorio.persistence.dao.BookDao
import com.welvorio.welvorio.persistence.dao.UserDao
import com.welvorio.welvorio.persistence.entity.BookEntity
import com.welvorio.welvorio.viewmodels.RemoveAdsViewModel
import com.patloew.rxlocation.RxLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreTest : AppTest() {

    @Test
    fun roomKeepsABookAndAUserThroughTheGeneratedDaos() = background {
        val books = KoinJavaComponent.get(BookDao::class.java)
        val users = KoinJavaComponent.get(UserDao::class.java)

        books.insert(BookEntity(isbn = "9781000000001", content = "{\"title\":\"Calculus\"}"))
        // A second insert with the same ISBN also replaces the stored book, since only "Calculus
        // 2" remains.
        books.insert(BookEntity(isbn = "9781000000001", content = "{\"title\":\"Calculus 2\"}"))
        books.insertAll(listOf(BookEntity(isbn = "9781000000003", content = "{}")))
        books.insertAll(listOf(BookEntity(isbn = "9781000000003", content = "{\"title\":\"Algebra\"}")))
        // Newest ISBN first, as the DAO's queries declare; insertAll replaces a stored ISBN.
        assertEquals(listOf("{\"title\":\"Algebra\"}", "{\"title\":\"Calculus 2\"}"), books.getAll().map { it.content })
        // Deleting by ISBN leaves only the other book.
        books.deleteByIsbn("9781000000001")
        assertEquals(listOf("9781000000003"), books.getAll().map { it.isbn })

        val user = User(id = 7, username = "known", email = "known@example.com", isHighSchoolPremium = true)
        users.insert(user.toEntity())
        val stored = User.toUser(users.getUser()!!)
        // Fields not set on the User come back from the entity as empty strings, so the expected
        // copy fills them in.
        assertEquals(user.copy(username = "known", displayName = "", profilePicture = "", firstName = "", lastName = "", googleToken = ""), stored)
        // The high school premium flag alone is enough for hasSubscription.
        assertTrue(stored.hasSubscription())
        // update returns the number of rows changed: 1 for the one stored user.
        assertEquals(1, users.update(user.copy(isHighSchoolPremium = false).toEntity()))
        assertEquals(false, users.getUser()!!.isHighSchoolPremium)
        users.deleteAll()
        // After deleteAll, getUser returns null rather than throwing.
        assertEquals(null, users.getUser())
    }

    @Test
    fun koinResolvesEverythingTheScreensAskFor() {
        // A missing definition makes get throw; the class name as the message marks the one that
        // came back null.
        listOf(AppConfig::class.java, ApiClient::class.java, RemoteApi::class.java, StorageManager::class.java,
                AccountManager::class.java, DeviceInfo::class.java, BillingManager::class.java,
                GoogleSignInHelper::class.java, RxLocation::class.java, ElektraController::class.java,
                AnalyticsTracker::class.java, ViewCountPresenter::class.java, DeviceIdProvider::class.java,
                ConsentManager::class.java, BookDao::class.java, UserDao::class.java,
                BookListViewModel::class.java, BookExercisePresenter::class.java, BookRequestViewModel::class.java,
                BookSubjectPresenter::class.java, CheatSheetPresenter::class.java, CommentPoster::class.java,
                CommentsPresenter::class.java, ExerciseDetailPresenter::class.java, PasswordResetViewModel::class.java,
                PurchaseViewModel::class.java, RatingViewModel::class.java, RecoverPasswordViewModel::class.java,
                RegistrationViewModel::class.java, SearchPresenter::class.java, SearchViewModel::class.java,
                SocialLoginViewModel::class.java, SolutionsPresenter::class.java, RemoveAdsViewModel::class.java
        ).forEach { assertNotNull(it.name, KoinJavaComponent.get(it)) }
    }
}
