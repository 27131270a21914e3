/*
 * Holds one device's values as an immutable data class; all serialization comes from the default
 * toMap in DeviceData.
 */
package com.welvorio.welvorio.analytics

data class Device(
    override val os: String,
    override val make: String,
    override val model: String,
    override val height: Double,
    override val width: Double,
    override val ifa: String?,
    override val userAgent: String?,
    override val coordinate: Pair<Double, Double>?
) : DeviceData
