/*
 * Shows one point's detail. start puts the PointItem into the "item" extra, and onCreate reads it
 * back and, on a fresh start only, adds a RoverPositionDetailFragment built from it.
 */
package com.eltatra.business.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hello.rover.R
import com.eltatra.business.map.fragment.RoverPositionDetailFragment
import com.eltatra.business.map.model.PointItem
import com.eltatra.support.scope.activity.RoverBaseActivity

/**
 * Hosts RoverPositionDetailFragment for the point passed in the extra "item".
 */
class RoverPointDetailActivity : RoverBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.rover_point_detail_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(this, false)
        // The cast throws if the extra is missing or not a PointItem, so the activity must be
        // started through start.
        val item = intent.getSerializableExtra("item") as PointItem
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.rover_point_detail_root, RoverPositionDetailFragment(item)).commit()
    }

    companion object {
        fun start(context: Context, item: PointItem) {
            val intent = Intent(context, RoverPointDetailActivity::class.java)
            // The point travels as a Serializable extra, which matches the getSerializableExtra
            // call in onCreate.
            intent.putExtra("item", item)
            context.startActivity(intent)
        }
    }
}
