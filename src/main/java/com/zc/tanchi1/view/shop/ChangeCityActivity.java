package com.zc.tanchi1.view.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.LocationCity;
import com.zc.tanchi1.view.HomeActivity;
import com.zc.tanchi1.view.HomeActivity1;
import com.zc.tanchi1.view.MyBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市: the open cities and their districts (DataCenter.locationlist, from openarea.php). The
 * choice is kept in the prefs "city" (pid, cid, ctid, name) that the home page reads. Chosen on
 * the way to the kitchens (firstlction), the home page then lists them; chosen from the keyword
 * search, the search runs again in the new city.
 */
public class ChangeCityActivity extends MyBaseActivity {

	private List<LocationCity> cities = new ArrayList<LocationCity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_city);
		List<String> names = new ArrayList<String>();
		for (LocationCity city : DataCenter.getInstance().getLocationlist()) {
			// provinces are not chosen
			if (!city.getLevel().equals("1")) {
				cities.add(city);
				names.add(city.getLevel().equals("2") ? city.getName() : "    " + city.getName());
			}
		}
		ListView list = (ListView) findViewById(R.id.city_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(cities.get(position));
			}
		});
	}

	private void choose(LocationCity city) {
		// A city row is its own cid; a district row names its city.
		String ctid = city.getLevel().equals("3") ? city.getId() : "0";
		SharedPreferences.Editor editor = getSharedPreferences("city", MODE_PRIVATE).edit();
		editor.putString("pid", city.getPid());
		editor.putString("cid", city.getCid());
		editor.putString("ctid", ctid);
		editor.putString("name", city.getName());
		editor.commit();
		DataCenter.getInstance().setPid(city.getPid());
		DataCenter.getInstance().setCid(city.getCid());
		DataCenter.getInstance().setCtid(ctid.equals("0") ? "" : ctid);
		DataCenter.getInstance().setCityname(city.getName());
		finish();
		if (DataCenter.getInstance().isFirstlction()) {
			DataCenter.getInstance().setFirstlction(false);
			if (HomeActivity.ha != null) {
				HomeActivity.ha.changeLocation();
			} else if (HomeActivity1.ha != null) {
				HomeActivity1.ha.changeLocation();
			}
		} else {
			SearchInfoActivity.getInstance_2().setText(city.getName());
			SearchInfoActivity.getInstance_2().changeLocation();
		}
	}
}
