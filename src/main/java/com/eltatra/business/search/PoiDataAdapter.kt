package com.eltatra.business.search

import com.eltatra.business.map.model.OperationPoint

/** Rows of points: title and recommend reason. */
class PoiDataAdapter(list: List<OperationPoint>) :
    RoverRowAdapter<OperationPoint>(list, { it.title }, { it.recommendReason })
