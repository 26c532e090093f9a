package com.eltatra.business.widget

/**
 * The map tab's bottom panel is the draggable RoverStepAnimViewGroup.
 */
typealias RoverMapSearchRecommendGroup = RoverStepAnimViewGroup
