/*
 * Navigation bar answer: a nullable list of navigation items.
 */
package com.eltatra.business.repo.model.entity

class RoverNavItemResult {
    var navbarItemList: List<RoverNavItem>? = null
}
