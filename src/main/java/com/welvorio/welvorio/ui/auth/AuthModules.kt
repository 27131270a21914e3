/*
 * Registers every screen's view model or presenter in one Koin module. Each get() is resolved by
 * the type of the constructor parameter in that position, so the number of get() calls must match
 * the constructor. Those types must be defined in another loaded module, or Koin fails when the
 * screen first asks for the instance. Because these are viewModel definitions, each instance lives
 * in its owner's ViewModelStore and survives configuration changes there.
 */
package com.welvorio.welvorio.ui.auth

import com.welvorio.welvorio.auth.BookExercisePresenter
import com.welvorio.welvorio.auth.BookListViewModel
import com.welvorio.welvorio.auth.BookRequestViewModel
import com.welvorio.welvorio.auth.BookSubjectPresenter
import com.welvorio.welvorio.auth.CheatSheetPresenter
import com.welvorio.welvorio.auth.CommentPoster
import com.welvorio.welvorio.auth.CommentsPresenter
import com.welvorio.welvorio.auth.ExerciseDetailPresenter
import com.welvorio.welvorio.auth.PasswordResetViewModel
import com.welvorio.welvorio.auth.PurchaseViewModel
import com.welvorio.welvorio.auth.RatingViewModel
import com.welvorio.welvorio.auth.RecoverPasswordViewModel
import com.welvorio.welvorio.auth.RegistrationViewModel
import com.welvorio.welvorio.auth.SearchPresenter
import com.welvorio.welvorio.auth.SearchViewModel
import com.welvorio.welvorio.auth.SocialLoginViewModel
import com.welvorio.welvorio.auth.SolutionsPresenter
import com.welvorio.welvorio.viewmodels.RemoveAdsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The view models and presenters that the screens ask for; their dependencies are the core
 * singles of getAllDefinitions.
 */
val authModules: List<Module> = listOf(module {
    viewModel { BookListViewModel(get(), get(), get()) }
    viewModel { BookExercisePresenter(get(), get(), get()) }
    viewModel { BookRequestViewModel(get(), get(), get(), get()) }
    viewModel { BookSubjectPresenter(get()) }
    viewModel { CheatSheetPresenter(get()) }
    viewModel { CommentPoster(get(), get()) }
    viewModel { CommentsPresenter(get(), get()) }
    viewModel { ExerciseDetailPresenter(get()) }
    viewModel { PasswordResetViewModel(get(), get()) }
    viewModel { PurchaseViewModel(get(), get(), get()) }
    viewModel { RatingViewModel(get(), get()) }
    viewModel { RecoverPasswordViewModel(get(), get()) }
    viewModel { RegistrationViewModel(get(), get()) }
    viewModel { SearchPresenter(get()) }
    viewModel { SearchViewModel(get(), get()) }
    viewModel { SocialLoginViewModel(get(), get(), get()) }
    viewModel { SolutionsPresenter(get(), get()) }
    // androidContext() needs a context to have been given when Koin was started. The three get()
    // calls resolve AccountManager, RemoteApi and BillingManager, in the order of
    // RemoveAdsViewModel's constructor.
    viewModel { RemoveAdsViewModel(androidContext(), get(), get(), get()) }
})
