/*
 * Dialog for picking a province, city and area on three linked WheelViews; it reports the three
 * names to an OnAddressCListener. The region tree is read once in the constructor. onCreate fills
 * the province wheel, and each wheel change rebuilds the wheels below it through showCities and
 * showAreas. strProvince, strCity and strArea hold the current names. setAddress must run before
 * the dialog is first shown, because only onCreate reads the preset names to place the wheels.
 */
package com.welrania.module.me.shoufashi.address;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvetec.express.R;
import com.welrania.module.me.shoufashi.address.views.OnWheelChangedListener;
import com.welrania.module.me.shoufashi.address.views.WheelView;
import com.welrania.module.me.shoufashi.address.views.WheelViewAdapter;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks a province, city and area on three wheels. The regions come from assets/regions.json:
 * {province: {city: [area, ...]}}.
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	public interface OnAddressCListener {
		void onClick(String province, String city, String area);
	}

	private WheelView wvProvince;
	private WheelView wvCity;
	private WheelView wvArea;
	private JsonObject regions;
	private List<String> provinces;
	private List<String> cities;
	private List<String> areas;
	private String strProvince;
	private String strCity;
	private String strArea;
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.MyDialog);
		// Any read or parse failure leaves an empty tree: every wheel then shows one blank item
		// and OK reports empty names.
		try {
			Reader reader = new InputStreamReader(context.getAssets().open("regions.json"), "UTF-8");
			regions = JsonParser.parseReader(reader).getAsJsonObject();
			reader.close();
		} catch (Exception e) {
			regions = new JsonObject();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_change_address);
		wvProvince = (WheelView) findViewById(R.id.wv_address_province);
		wvCity = (WheelView) findViewById(R.id.wv_address_city);
		wvArea = (WheelView) findViewById(R.id.wv_address_area);
		findViewById(R.id.btn_address_ok).setOnClickListener(this);
		findViewById(R.id.btn_address_cancel).setOnClickListener(this);

		provinces = names(regions);
		wvProvince.setViewAdapter(new AddressTextAdapter(getContext(), provinces));
		// An unknown or null preset gives indexOf -1, which Math.max turns into the first
		// province.
		wvProvince.setCurrentItem(Math.max(0, provinces.indexOf(strProvince)));
		// Runs before the listeners below are added, so the first placement of the wheels fires no
		// listener.
		showCities();
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCities();
			}
		});
		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showAreas();
			}
		});
		wvArea.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				strArea = pick(areas, newValue);
			}
		});
	}

	private void showCities() {
		// pick gives "" when the wheel has no such index, and that name finds no province in the
		// tree.
		strProvince = pick(provinces, wvProvince.getCurrentItem());
		JsonElement province = regions.get(strProvince);
		// A missing province, or one whose value is not an object, yields an empty city list.
		cities = names(province != null && province.isJsonObject() ? province.getAsJsonObject() : new JsonObject());
		wvCity.setViewAdapter(new AddressTextAdapter(getContext(), cities));
		// Keeps the current city name if the new province has it. Otherwise, say after a province
		// change where the old city is absent, indexOf gives -1 and the first city is chosen.
		wvCity.setCurrentItem(Math.max(0, cities.indexOf(strCity)));
		// When setCurrentItem above moved the wheel, the city listener has already run showAreas
		// once; this call recomputes the same areas and also covers the case where the index did
		// not change.
		showAreas();
	}

	private void showAreas() {
		strCity = pick(cities, wvCity.getCurrentItem());
		areas = new ArrayList<String>();
		// Looks up the area array under the current province and city; a missing entry or a
		// non-array value leaves the area list empty.
		JsonElement city = regions.has(strProvince) ? regions.getAsJsonObject(strProvince).get(strCity) : null;
		if (city != null && city.isJsonArray()) {
			for (JsonElement a : city.getAsJsonArray()) {
				areas.add(a.getAsString());
			}
		}
		wvArea.setViewAdapter(new AddressTextAdapter(getContext(), areas));
		wvArea.setCurrentItem(Math.max(0, areas.indexOf(strArea)));
		// setCurrentItem does not notify when the index stays the same. This line keeps strArea in
		// step with the wheel. For example, a preset area missing from the list gives index 0; if
		// the wheel is already at 0, strArea becomes areas[0] here rather than the stale name.
		strArea = pick(areas, wvArea.getCurrentItem());
	}

	/**
	 * Gson's JsonObject keeps insertion order, so names appear in the order of the file.
	 */
	private static List<String> names(JsonObject o) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			list.add(e.getKey());
		}
		return list;
	}

	private static String pick(List<String> list, int index) {
		// For example, a 3-item list with index 3, or any empty list, gives "".
		return index >= 0 && index < list.size() ? list.get(index) : "";
	}

	/** Presets the wheels by name; a name not found selects the first item. */
	public void setAddress(String province, String city, String area) {
		strProvince = province;
		strCity = city;
		strArea = area;
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		// Only the OK button with a listener set reports the names; cancel, or OK without a
		// listener, just closes the dialog.
		if (v.getId() == R.id.btn_address_ok && onAddressCListener != null) {
			onAddressCListener.onClick(strProvince, strCity, strArea);
		}
		dismiss();
	}

	/** The names of one wheel, each as a centred TextView. */
	static class AddressTextAdapter implements WheelViewAdapter {

		private final Context context;
		private final List<String> list;
		private final DataSetObservable observable = new DataSetObservable();

		AddressTextAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getItemsCount() {
			return list.size();
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView view = (TextView) getEmptyItem(convertView, parent);
			view.setText(list.get(index));
			return view;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Reuses a passed TextView and clears its text, so getItem always starts from a blank
			// centred view.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setText("");
			return view;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Lets a WheelView subscribe to this adapter's data changes; setViewAdapter registers
			// and unregisters here.
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
