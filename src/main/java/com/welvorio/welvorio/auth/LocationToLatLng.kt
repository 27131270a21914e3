/*
 * Reduces an Android Location to a pair, latitude first, then longitude.
 */
package com.welvorio.welvorio.auth

import android.location.Location
import io.reactivex.functions.Function

object LocationToLatLng : Function<Location, Pair<Double, Double>> {
    override fun apply(t: Location): Pair<Double, Double> = t.latitude to t.longitude
}
