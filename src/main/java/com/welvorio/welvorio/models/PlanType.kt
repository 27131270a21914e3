package com.welvorio.welvorio.models

/**
 * The two plan families: high school is bought in-app, college on the website.
 */
enum class PlanType {
    HighSchool,
    College;

    fun title(): String = when (this) {
        HighSchool -> "High School"
        College -> "College"
    }
}
