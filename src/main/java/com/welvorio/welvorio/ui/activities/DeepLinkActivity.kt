/*
 * Passes itself to ActivityDeepLinkModule for dispatch, then finishes at once without setting any
 * content view.
 */
package com.welvorio.welvorio.ui.activities

import android.app.Activity
import android.os.Bundle
import com.welvorio.welvorio.ActivityDeepLinkHandler

class DeepLinkActivity : Activity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    ActivityDeepLinkModule(ActivityDeepLinkHandler()).dispatchFrom(this)
    finish()
  }
}
