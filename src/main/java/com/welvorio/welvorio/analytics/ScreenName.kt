/*
 * Lists the screens a page view or referrer can name and maps each to the string sent in analytics
 * events.
 */
package com.welvorio.welvorio.analytics

enum class ScreenName {
    Home,
    TocAnswerOnly,
    ExerciseDetail,
    Scan,
    Search,
    Browse,
    BrowseList,
    WatchOrUpgrade,
    Upgrade,
    UpgradeHS,
    UpgradeCollege,
    UpgradeToWeb,
    LogIn,
    EnterPassword,
    CreatePassword,
    Settings,
    RecoverPassword,
    Rating,
    AddComment,
    CheatSheet,
    /**
     * Default referrer; PageView.toMap leaves it out as a referrer, though as a screen name it
     * still maps to "none".
     */
    None;

    /**
     * The when has no else branch, so a new constant fails to compile until it gets a name.
     * Several names differ from their constant, such as WatchOrUpgrade mapping to
     * "pay_interstitial" and Rating to "rating_solution".
     */
    fun getAnalyticsName(): String {
        return when (this) {
            ScreenName.Home -> "home"
            ScreenName.TocAnswerOnly -> "toc"
            ScreenName.ExerciseDetail -> "exercise_detail"
            ScreenName.Scan -> "scan"
            ScreenName.Search -> "search"
            ScreenName.Browse -> "browse"
            ScreenName.BrowseList -> "browse_list"
            ScreenName.WatchOrUpgrade -> "pay_interstitial"
            ScreenName.Upgrade -> "upgrade"
            ScreenName.UpgradeHS -> "upgrade_hs"
            ScreenName.UpgradeCollege -> "upgrade_college"
            ScreenName.UpgradeToWeb -> "upgrade_app_to_web"
            ScreenName.LogIn -> "log_in"
            ScreenName.EnterPassword -> "enter_password"
            ScreenName.CreatePassword -> "create_password"
            ScreenName.Settings -> "settings"
            ScreenName.RecoverPassword -> "recover_password"
            ScreenName.Rating -> "rating_solution"
            ScreenName.AddComment -> "comment_solution"
            ScreenName.CheatSheet -> "cheat_sheet"
            ScreenName.None -> "none"
        }
    }
}
