package com.eltatra.business.cityselect

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hello.rover.R
import com.eltatra.business.search.RoverRowAdapter
import com.eltatra.business.service.RoverDataService
import com.eltatra.support.scope.activity.RoverBaseActivity
import com.eltatra.support.scope.model.ProvinceItem
import com.eltatra.support.scope.service.ServiceRegistry

/**
 * Lists the cities of the city config; a tap reports the city to the listener and closes the page.
 */
class RoverCitySelectActivity : RoverBaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.rover_city_select_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initActivity(this, true)
        val list = findViewById<RecyclerView>(R.id.rover_city_list)!!
        list.layoutManager = LinearLayoutManager(this)
        val dataService = ServiceRegistry.queryDataService("USERRELATION_DATESERVICE") as RoverDataService
        dataService.loadCityConfig { _, _, groups ->
            // Cities are the children of the provinces of every group, in config order.
            val cities = ArrayList<ProvinceItem>()
            groups?.forEach { group -> group.getData().forEach { cities.addAll(it.getChildren()) } }
            val adapter = RoverRowAdapter(cities, { it.name }, { null })
            adapter.setOnItemClick { city ->
                city?.let { listener?.onCitySelected(it) }
                finish()
            }
            list.adapter = adapter
        }
    }

    companion object {
        // Static so the page that opened this one hears the choice.
        private var listener: CitySelectListener? = null

        fun setCitySelectListener(listener: CitySelectListener) {
            this.listener = listener
        }
    }
}
