/*
 * Lists event actions; each value string is what toMap writes under action.
 */
package com.welvorio.welvorio.analytics

enum class EventType(val value: String) {
    Click("click"),
    Submit("submit"),
    Complete("complete"),
    Show("show"),
    OptIn("opt_in"),
    OptOut("opt_out"),
    NotFound("not_found");
}
