package com.welvorio.welvorio

import io.reactivex.functions.Function

// Adapts a Kotlin function to an Rx Function.
internal class FunctionMapper(private val function: (Any?) -> Any?) : Function<Any, Any?> {
    /**
     * Every value, null included, is passed straight to the wrapped function.
     */
    override fun apply(value: Any): Any? = function.invoke(value)
}
