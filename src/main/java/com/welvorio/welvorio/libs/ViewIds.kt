/*
 * Generates view ids, using View.generateViewId on API 17 and up and otherwise a shared atomic
 * counter.
 */
package com.welvorio.welvorio.libs

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import java.util.concurrent.atomic.AtomicInteger

class ViewIds {
   companion object Generator {

     private val idCounter = AtomicInteger(1)
     @SuppressLint("NewApi")
     fun generateId(): Int {
        return if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
          val MAX_ID = 0x00FFFFFF
          var result: Int
          var newValue: Int
          // Retries until no other thread changed the counter in between, and returns the old
          // value, so at 0x00FFFFFF it returns that and stores 1.
          do {
            result = idCounter.get()
            newValue = result + 1
            if (newValue > MAX_ID) {
              newValue = 1
            }
          } while (!idCounter.compareAndSet(result, newValue))
          return result
        } else View.generateViewId()
     }
  }
}
