package com.welvorio.welvorio

import com.welvorio.welvorio.DeviceIdProvider.DeviceIdKey
import io.reactivex.Observable
import java.util.UUID

// Returns the stored device id, or creates, stores and returns a new random one.
fun StorageManager.getDeviceIdentifier(): Observable<String> {
    // Read once when this function is called, not per subscription; if it was null, each
    // subscription makes and stores a new UUID.
    val id: String? = get(DeviceIdKey.ANDROID_DEVICE_ID)
    return Observable.defer {
        if (id != null) Observable.just(id)
        else {
            val uuid = UUID.randomUUID().toString()
            put(DeviceIdKey.ANDROID_DEVICE_ID, uuid).map { uuid }
        }
    }
}
