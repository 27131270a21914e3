/*
 * A profile header inflated from XML, whose child views ButterKnife injects into the lateinit
 * fields. Callers fill it with bindUser, which sets the username, loads the profile picture and
 * shows the subscription tier. They switch between the logged-in block and the logged-out image
 * with showLoggedIn or showLoggedOut. Taps on the back button are forwarded to the
 * onClickBackButton callback.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.models.User
import com.squareup.picasso.Picasso

import java.util.Locale

class UserProfileView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {

    @BindView(R.id.back_image_button) lateinit var backButton: ImageButton
    @BindView(R.id.logged_in_linearLayout) lateinit var loggedInLayout: LinearLayout
    @BindView(R.id.logged_out_imageView) lateinit var loggedOutImageView: ImageView
    @BindView(R.id.logged_in_profile_Picture_imageView) lateinit var profileImageView: ImageView
    @BindView(R.id.logged_in_username_textView) lateinit var usernameTextView: TextView
    @BindView(R.id.logged_in_displayName_textView) lateinit var displayNameTextView: TextView

    /**
     * Set by the owner to react to the back button; while it is null, taps do nothing.
     */
    var onClickBackButton: (() -> Unit)? = null

    /**
     * Inflation must come before ButterKnife.bind, and binding before backButton is touched, since
     * the lateinit fields stay unset until bind runs.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.user_profile_view, this, true)
        ButterKnife.bind(this)

        backButton.setColorFilter(Color.WHITE)
    }

    private fun buildSubscriptionLabel(user: User): String? {
        // Tiers combine: a user with both a high-school (legacy or premium) and a college
        // subscription gets "HIGH SCHOOL+, COLLEGE+", and a user with neither gets null.
        val value = when {
            user.hasHighSchoolLegacyOrPremiumSubscription() && user.hasCollegeSubscription() -> "high school+, college+"
            user.hasHighSchoolLegacyOrPremiumSubscription() -> "high school+"
            user.hasCollegeSubscription() -> "college+"
            else -> null
        }
        return value?.toUpperCase(Locale.ROOT)
    }

    fun bindUser(user: User) {
        val username = user.username ?: ""
        val profilePicture = user.profilePicture ?: ""
        // When the picture is missing or fails isValidUrl, no request is made and the image view
        // keeps whatever it showed before.
        if (profilePicture.isValidUrl()) {
            Picasso.get()
                    .load(profilePicture)
                    .placeholder(R.drawable.default_profile_pic)
                    .error(R.drawable.default_thumb)
                    .into(profileImageView)
        }

        usernameTextView.text = username
        // A null label leaves this TextView showing no text.
        displayNameTextView.text = buildSubscriptionLabel(user)
    }

    fun showLoggedIn() {
        loggedInLayout.visibility = View.VISIBLE
        loggedOutImageView.visibility = View.GONE
    }

    fun showLoggedOut() {
        loggedInLayout.visibility = View.GONE
        loggedOutImageView.visibility = View.VISIBLE
    }

    @OnClick(R.id.back_image_button)
    internal fun onClickBackButton() {
        onClickBackButton?.invoke()
    }

    @OnClick(R.id.logged_in_profile_Picture_imageView)
    internal fun onClickProfileImageView() {
    }
}
