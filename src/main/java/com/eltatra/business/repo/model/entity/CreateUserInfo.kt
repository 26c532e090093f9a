/*
 * Creator's picture and nickname shown with a map or topic.
 */
package com.eltatra.business.repo.model.entity

class CreateUserInfo {
    var userPic: String? = null
    var nickName: String? = null
}
