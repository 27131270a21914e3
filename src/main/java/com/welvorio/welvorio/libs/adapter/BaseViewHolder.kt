/*
 * Base row holder whose bind does nothing unless a subclass overrides it.
 */
package com.welvorio.welvorio.libs.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder<in T>(view: View): RecyclerView.ViewHolder(view) {
  open fun bind(item: T){}
}
