/*
 * Serializable holder of one media URL attached to an operation point.
 */
package com.eltatra.business.map.model

import java.io.Serializable

class MediaInfoItem : Serializable {
    var mediaUrl: String? = null
}
