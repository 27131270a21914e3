package com.welvorio.welvorio.models

/**
 * The plans the paywall offers, high school first. Each plan has a monthly and a yearly product;
 * only high school products carry a store subscription id (college is bought on the website).
 */
object PlanBuilder {

    private val highSchoolMonthly = PlanProduct("Monthly", 4.99f, "per month", "com.welvorio.welvorio.high_school_plus.monthly", "high_school_monthly")
    private val highSchoolYearly = PlanProduct("Yearly", 29.99f, "per year", "com.welvorio.welvorio.high_school_plus.yearly", "high_school_yearly")
    private val collegeMonthly = PlanProduct("Monthly", 9.99f, "per month", null, "college_monthly")
    private val collegeYearly = PlanProduct("Yearly", 59.99f, "per year", null, "college_yearly")

    /**
     * New Plan objects on each call, so a caller changing a plan's lists leaves the others alone.
     */
    fun allPackages(): List<Plan> = listOf(
            Plan(PlanType.HighSchool,
                    listOf("Step-by-step solutions for every high school book", "No limit on viewed solutions", "No ads"),
                    listOf(highSchoolMonthly, highSchoolYearly)),
            Plan(PlanType.College,
                    listOf("Everything in High School+", "Solutions for college and premium books", "Printer friendly one-sheeters"),
                    listOf(collegeMonthly, collegeYearly))
    )

    /**
     * The plan that lists the product; products are data classes, so a parcelled copy matches.
     */
    fun getPlan(product: PlanProduct): Plan = allPackages().first { it.products.contains(product) }

    /**
     * Value of the website's plan parameter for a college product.
     */
    fun getCollegePlanKey(product: PlanProduct): String =
            if (product == collegeYearly) "yearly" else "monthly"
}
