/*
 * One style entry: its style JSON object and integer style type.
 */
package com.eltatra.business.repo.model.entity

class MapStyleItem {
    var styleJson: StyleJson? = null
    var styleType: Int? = null
}
