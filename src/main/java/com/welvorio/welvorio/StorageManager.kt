package com.welvorio.welvorio

import android.content.Context
import com.orhanobut.hawk.Hawk

/**
 * Each construction runs Hawk's init and build again. Every stored key is the PurchaseTokenSource's
 * toString().
 */
class StorageManager(context: Context) {
    init {
        Hawk.init(context).build()
    }

    fun remove(key: PurchaseTokenSource) {
        Hawk.delete(key.toString())
    }

    fun deleteAll() {
        Hawk.deleteAll()
    }

    fun <T> save(key: PurchaseTokenSource, obj: T): Boolean = Hawk.put(key.toString(), obj)

    fun <T> get(key: PurchaseTokenSource): T? = Hawk.get(key.toString())
}
