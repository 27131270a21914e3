/*
 * Converts a Boolean to an Int, true to 1 and false to 0.
 */
package com.welvorio.welvorio.json

fun Boolean.toInt() = if (this) 1 else 0
