/*
 * Empty track item type, with no fields or members.
 */
package com.eltatra.business.repo.model.entity

class TrackItemData
