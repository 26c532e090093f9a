package com.eltatra.business.search.normal

import com.eltatra.business.map.model.OperationPoint
import com.eltatra.business.search.RoverRowAdapter

/** Keyword hints and recent searches: title and, when present, recommend reason. */
class NormalSearchHintDataAdapter(list: MutableList<OperationPoint>) :
    RoverRowAdapter<OperationPoint>(list, { it.title }, { it.recommendReason })
