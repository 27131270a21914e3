/*
 * Builds each endpoint URL by appending a fixed path, and sometimes query parameters, to the root
 * given at construction; a root of "base" gives textbookUrl("123") = "base/textbook/123". Trailing
 * slashes differ between endpoints and are part of each path.
 */
package com.welvorio.welvorio.api

class ApiUrls(root: String) {

    /**
     * A root ending in a slash yields a double slash, since every path here begins with one.
     */
    private val baseUrl = root

    val assignmentUrl = "$baseUrl/assignment/"
    val currentUserUrl = "$baseUrl/current-user/"
    val feedbackUrl = "$baseUrl/feedback/"
    val logoutUrl = "$baseUrl/logout/?is_mobile=true"
    val providersAuthUrl = "$baseUrl/providers-auth/"
    private val purchaseFromAndroidUrl = "$baseUrl/purchase/?from_android=true"
    val purchaseUrl = "$baseUrl/purchase/?platform=android&should_redirect=true"
    val registerOrLoginUrl = "$baseUrl/register-or-login/?is_mobile=true"
    val requestTextbookUrl = "$baseUrl/request-textbook/"
    val resetPasswordUrl = "$baseUrl/reset-password/"
    val setPasswordUrl = "$baseUrl/set-password/"
    val subjectUrl = "$baseUrl/subject"
    val verifyEmailUrl = "$baseUrl/verify-email/"
    val adSettings = "$baseUrl/ad-settings/"
    private val bookmarksUrl = "$baseUrl/textbook-bookmark/"
    private val purchaseAndroidUrl = "$baseUrl/purchase-android/"
    val usersMeUrl = "$baseUrl/users/me/"
    /**
     * The access token is placed into the query string exactly as given.
     */
    fun refreshTokenUrl(accessToken: String) =
        "$baseUrl/users/refresh_token/?access_token=$accessToken"

    fun bookmarkUrl(isbn: String) = "$baseUrl/bookmarks/$isbn/"

    // The isbn is not part of this URL
    fun bookmarksListUrl(isbn: String) = "$baseUrl/bookmarks/"

    /**
     * Comments are selected by a solution_id query parameter, while solutionCommentUrl puts the id
     * in the path.
     */
    fun commentsUrl(id: Int) = "$baseUrl/comments/?solution_id=$id"

    fun solutionRatingUrl(solutionId: Int) = "$baseUrl/solutions/$solutionId/rating/"

    fun subjectByIdUrl(id: Int) = "$baseUrl/subject/$id"

    fun solutionCommentUrl(id: Int) = "$baseUrl/comment/solution/$id"

    fun textbookUrl(isbn: String) = "$baseUrl/textbook/$isbn"

    fun exerciseUrl(id: String) = "$baseUrl/exercise/$id"

    fun pageUrl(id: Int) = "$baseUrl/page/$id"
}
