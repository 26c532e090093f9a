// Stand-in for the synthetic view accessors that the kotlin-android-extensions compiler plugin generated
// for res/layout/fragment_normal_search_main_layout.xml (that plugin is served only for Kotlin 1.x).
// Like the plugin's, each accessor looks the view up in the fragment's view and gives null while there is none;
// map_search_edittext and map_bottom_gallery_item, which the fragment uses without ?., are non-null.
package kotlinx.android.synthetic.main.fragment_normal_search_main_layout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.eltatra.business.widget.RoverStepAnimViewGroup
import com.hello.rover.R

private fun <T : View> Fragment.find(id: Int): T? = view?.findViewById<T>(id)

val Fragment.search_result_poi_group: RoverStepAnimViewGroup? get() = find(R.id.search_result_poi_group)
val Fragment.search_result_poi_recycler: RecyclerView? get() = find(R.id.search_result_poi_recycler)
val Fragment.search_hint_poi_group: View? get() = find(R.id.search_hint_poi_group)
val Fragment.search_hint_poi_recycler: RecyclerView? get() = find(R.id.search_hint_poi_recycler)
val Fragment.search_recent_group: View? get() = find(R.id.search_recent_group)
val Fragment.search_history_recycler: RecyclerView? get() = find(R.id.search_history_recycler)
val Fragment.rover_normal_edit_hint_group: View? get() = find(R.id.rover_normal_edit_hint_group)
val Fragment.map_search_edittext: EditText get() = find(R.id.map_search_edittext)!!
val Fragment.map_search_city_hint: TextView? get() = find(R.id.map_search_city_hint)
val Fragment.search_clear_do: View? get() = find(R.id.search_clear_do)
val Fragment.search_back_group: View? get() = find(R.id.search_back_group)
val Fragment.search_right_do: View? get() = find(R.id.search_right_do)
val Fragment.map_detail_view_group: View? get() = find(R.id.map_detail_view_group)
val Fragment.map_bottom_gallery_item: View get() = find(R.id.map_bottom_gallery_item)!!
val Fragment.map_bottom_gallery_close: View? get() = find(R.id.map_bottom_gallery_close)
