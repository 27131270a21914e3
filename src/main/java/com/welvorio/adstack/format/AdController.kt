/*
 * Lifecycle contract for an ad loader: start loading, then release it.
 */
package com.welvorio.adstack.format

interface AdController {
    fun load()

    fun destroy()
}
