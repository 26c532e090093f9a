/*
 * A LinearLayoutManager subclass that adds nothing beyond the same constructor arguments.
 */
package com.eltatra.business.map

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class RoverMapLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
