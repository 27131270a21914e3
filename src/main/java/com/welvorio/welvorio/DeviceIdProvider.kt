/*
 * Exposes the device id as an Observable by delegating to storage, where the enum's fixed string
 * serves as the storage key.
 */
package com.welvorio.welvorio

import io.reactivex.Observable

class DeviceIdProvider(private val manager: StorageManager) {
    enum class DeviceIdKey : PurchaseTokenSource {
        ANDROID_DEVICE_ID;

        override fun toString(): String = when (this) {
            ANDROID_DEVICE_ID -> "com_welvorio_welvorio_android_device_id"
        }
    }

    fun getDeviceIdentifier(): Observable<String> =
        manager.getDeviceIdentifier()
}
