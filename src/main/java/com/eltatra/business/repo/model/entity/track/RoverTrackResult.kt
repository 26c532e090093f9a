/*
 * Empty track answer type, with no fields or members.
 */
package com.eltatra.business.repo.model.entity.track

class RoverTrackResult
