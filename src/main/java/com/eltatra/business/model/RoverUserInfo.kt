/*
 * Login answer; its xinYuanData guid is the user's own map id.
 */
package com.eltatra.business.model

import com.eltatra.business.repo.model.entity.RoverXinYuanData

class RoverUserInfo {
    var xinYuanData: RoverXinYuanData? = null
}
