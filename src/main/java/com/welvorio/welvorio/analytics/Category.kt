/*
 * Enumerates the event categories, each mapped to the string that AnalyticsEvent.toMap writes
 * under category. The first four entries cover book, table-of-contents, exercise and page
 * navigation. The rest name app screens and actions such as upgrade, login, sign-up, purchase, and
 * the CCPA and GDPR categories.
 */
package com.welvorio.welvorio.analytics

enum class Category(val value: String) {
    HomeBook("home_book"),
    TocSection("toc"),
    TocExercise("exercise"),
    PageNumber("page_name"),

    Upgrade("upgrade"),
    WatchAd("watch_ad"),
    Scan("scan"),
    Search("search"),
    Browse("browse"),
    Settings("settings"),
    RemoveAds("remove_ads"),
    Help("help"),
    LogIn("log_in"),
    LogOut("log_out"),
    FacebookLogIn("facebook_login"),
    GoogleLogIn("google_login"),
    EmailLogIn("email_log_in"),
    FacebookSignUp("facebook_sign_up"),
    EmailSignUp("email_sign_up"),
    ForgetPassword("forget_password"),
    PasswordResetEmail("password_reset_email"),
    Rate("rate"),
    AddComment("comment"),
    CheatSheet("cheat_sheet"),
    SeeAllPlans("see_all_plans"),
    ChoosePlan("choose_plan"),
    CompletingPurchase("completed_purchased"),
    CCPA("ccpa"),
    GDPR("gdpr")
}
