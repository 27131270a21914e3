/*
 * Activity extension helpers for a themed alert dialog, an error dialog built from a throwable,
 * and status bar colouring. presentErrorDialog goes through showAlertDialog, so both get the same
 * style and dismiss behaviour.
 */
package com.welvorio.welvorio.libs

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.localizedMessage

fun Activity.presentErrorDialog(throwable: Throwable) {
    this.showAlertDialog("Error", throwable.localizedMessage())
}

/**
 * Does nothing below API 23. The light-status-bar flag is only ever added here and is never
 * cleared.
 */
fun Activity.setStatusBar(color : Int, lightStatusBar: Boolean = false) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (lightStatusBar) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
}

fun Activity.showAlertDialog(title: String, message: String, dismissText: String = "Dismiss", onDismiss: (() -> Unit)? = null) {
    val alertDialog = AlertDialog
        .Builder(this, R.style.CustomAlertDialog)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(dismissText) { dialog: DialogInterface?, which: Int ->  }
        .create()

    // The button's empty handler still dismisses the dialog, so onDismiss fires for the button,
    // back and outside taps alike.
    alertDialog.setOnDismissListener { onDismiss?.invoke() }
    alertDialog.show()
}
