/*
 * Style configuration answer: a map from string key to style item.
 */
package com.eltatra.business.repo.model.entity

class MapStyleConfigResult {
    var map: HashMap<String, MapStyleItem>? = null
}
