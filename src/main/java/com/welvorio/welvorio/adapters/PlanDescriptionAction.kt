/*
 * Two plain action values, DISMISS and DELETE, with no other data attached.
 */
package com.welvorio.welvorio.adapters

enum class PlanDescriptionAction {
    DISMISS,
    DELETE
}
