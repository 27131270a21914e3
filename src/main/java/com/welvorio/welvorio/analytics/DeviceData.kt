/*
 * Describes a device and builds the map sent with analytics. os_name is always Android, os carries
 * only the version, and width and height are nested under size.
 */
package com.welvorio.welvorio.analytics

interface DeviceData {
    val os: String
    val make: String
    val model: String
    val height: Double
    val width: Double
    val ifa: String?
    val userAgent: String?
    val coordinate: Pair<Double, Double>?

    fun toMap(): Map<String, Any> {
        // A mutable map lets the optional fields be added only when present; the final toMap
        // returns a read-only copy.
        return mutableMapOf<String, Any>(
            "os_name" to "Android",
            "os_version" to os,
            "make" to make,
            "model" to model,
            "size" to mapOf("width" to width, "height" to height)
        ).also { m ->
            // Location is only sent when both coordinates are non-zero.
            coordinate?.let {
                // Example: a coordinate of (0.0, 12.5) is dropped entirely, because a zero in
                // either component skips location.
                if (it.first != 0.0 && it.second != 0.0) {
                    m["location"] = mapOf("latitude" to it.first, "longitude" to it.second)
                }
            }
            // A null userAgent or ifa leaves its key out rather than writing null, since the map's
            // values are non-null Any.
            userAgent?.let {
                m["ua"] = it
            }
            ifa?.let {
                m["ifa"] = it
            }
        }.toMap()
    }
}
