package com.eltatra.business.search.normal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.hello.rover.R
import com.eltatra.support.scope.activity.RoverBaseActivity
import com.eltatra.support.scope.model.ProvinceItem

/**
 * Hosts RoverNormalSearchFragment for the city passed in the extra "province" (may be absent).
 */
class RoverNormalSearchActivity : RoverBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.rover_normal_search_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(this, false)
        val province = intent.getSerializableExtra("province") as ProvinceItem?
        // A re-created activity gets its fragment back from the saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.rover_normal_search_root, RoverNormalSearchFragment(province)).commit()
    }

    companion object {
        fun start(context: Context, province: ProvinceItem?) {
            val intent = Intent(context, RoverNormalSearchActivity::class.java)
            intent.putExtra("province", province)
            context.startActivity(intent)
        }
    }
}
