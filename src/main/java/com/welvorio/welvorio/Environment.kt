package com.welvorio.welvorio

/**
 * Where the app runs; analytics reports PROD as "production" and anything else as "qa".
 */
enum class Environment {
    PROD,
    QA
}
