/*
 * Opens the map detail page. start and openMap put the map id and channel into the intent, and
 * onCreate reads them back and adds a RoverMapDetailFragment to the root container.
 */
package com.eltatra.business.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hello.rover.R
import com.eltatra.business.map.fragment.RoverMapDetailFragment
import com.eltatra.support.scope.activity.RoverBaseActivity

/**
 * Hosts RoverMapDetailFragment for the map in the extras "mapID" and "from" (the channel: "my",
 * "topic" or "collect"). Also started through the action "com.eltatra.map.detail".
 */
class RoverMapDetailActivity : RoverBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.rover_map_detail_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(this, false)
        val fragment = RoverMapDetailFragment()
        // Missing extras become empty strings, so setInitData never receives null.
        fragment.setInitData(intent.getStringExtra("mapID") ?: "", intent.getStringExtra("from") ?: "")
        supportFragmentManager.beginTransaction().add(R.id.rover_map_detail_root, fragment).commit()
    }

    companion object {
        fun start(context: Context, mapId: String, from: String) {
            val intent = Intent(context, RoverMapDetailActivity::class.java)
            intent.putExtra("mapID", mapId)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }

        /**
         * Plain alias of start, used by the collect prompt's confirm link.
         */
        fun openMap(context: Context, mapId: String, from: String) {
            start(context, mapId, from)
        }
    }
}
