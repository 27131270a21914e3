package com.welvorio.welvorio.libs

class Result<T>(
    val value: T? = null,
    val error: Throwable? = null
) {
    fun hasError() = error != null
    /**
     * A success carrying null reports neither a value nor an error.
     */
    fun hasValue() = value != null

    override fun toString(): String {
        return "data: $value, error: $error"
    }

    /**
     * Only one of value and error is set by these factories.
     */
    companion object Factory {
        fun <T> success(value: T): Result<T> = Result(value = value)
        fun <T> failure(error: Throwable): Result<T> = Result(error = error)
    }
}
