/*
 * One label of a map, carrying only its name.
 */
package com.eltatra.business.repo.model.entity

class LabelInfo {
    var labelName: String? = null
}
