/*
 * Drives a three-column province/city/area picker popup. getInstance hands out one instance per
 * activity; showRegionPopupWindow builds the view once, then on every call refills the columns
 * from the lazily parsed static table, and the done button writes the chosen names into the target
 * TextView. The columns depend on each other in order: cities are read by the province index and
 * areas by both indices, so province changes refill cities and then areas.
 */
package com.cn.pelleria.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.pelleria.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 省/市/区选择弹窗（pop_region_layout，三列滚轮）。点“完成”后把“省 市 区”（空格分隔）写进传入的 TextView。
 */
public class RegionPopwindow {

	/** 地区表：每行“省/市/区,区,…” */
	private static final String[] REGIONS = {
			"北京市/北京市/东城区,西城区,朝阳区,海淀区,丰台区,石景山区",
			"上海市/上海市/黄浦区,徐汇区,长宁区,静安区,浦东新区",
			"天津市/天津市/和平区,河西区,南开区,河北区",
			"广东省/广州市/天河区,越秀区,海珠区,白云区",
			"广东省/深圳市/福田区,罗湖区,南山区,宝安区",
			"浙江省/杭州市/上城区,拱墅区,西湖区,滨江区",
			"浙江省/宁波市/海曙区,江北区,鄞州区",
			"江苏省/南京市/玄武区,秦淮区,鼓楼区,建邺区",
			"江苏省/苏州市/姑苏区,虎丘区,吴中区,相城区",
			"四川省/成都市/锦江区,青羊区,金牛区,武侯区,成华区" };

	/**
	 * Parsed once from REGIONS and shared by all instances.
	 */
	private static Map<String, Map<String, String[]>> mRegionMap;
	/**
	 * A single instance kept across calls; it holds the popup and views inflated from its
	 * activity.
	 */
	private static RegionPopwindow mInstance;

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private NumberPicker mProvinceView, mCityView, mAreaView;
	private String[] mProvinces, mCities, mAreas;
	private TextView mTargetView;

	private RegionPopwindow(Activity activity) {
		mActivity = activity;
	}

	public static RegionPopwindow getInstance(Activity activity) {
		// A different activity gets a fresh instance, so the popup is never inflated from or shown
		// over an old activity.
		if (mInstance == null || mInstance.mActivity != activity) {
			mInstance = new RegionPopwindow(activity);
		}
		return mInstance;
	}

	/**
	 * Splits each line by "/" into province, city and area list; the two 广东省 lines end up as one
	 * province with 广州市 and 深圳市 as its cities. LinkedHashMap keeps the table's order for the
	 * columns.
	 */
	private static Map<String, Map<String, String[]>> getRegionMap() {
		if (mRegionMap == null) {
			mRegionMap = new LinkedHashMap<String, Map<String, String[]>>();
			for (String line : REGIONS) {
				String[] parts = line.split("/");
				Map<String, String[]> cities = mRegionMap.get(parts[0]);
				if (cities == null) {
					cities = new LinkedHashMap<String, String[]>();
					mRegionMap.put(parts[0], cities);
				}
				cities.put(parts[1], parts[2].split(","));
			}
		}
		return mRegionMap;
	}

	/**
	 * 弹出选择框，province/city/area 为当前值（空串则从第一项开始）。
	 */
	public void showRegionPopupWindow(TextView textView, String province, String city, String area) {
		mTargetView = textView;
		// The view and listeners are created only on first show; later shows reuse them and just
		// refill the columns.
		if (mPopupWindow == null) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_region_layout, null);
			mProvinceView = (NumberPicker) view.findViewById(R.id.region_province);
			mCityView = (NumberPicker) view.findViewById(R.id.region_city);
			mAreaView = (NumberPicker) view.findViewById(R.id.region_area);
			mProvinceView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Cities must be refilled before areas, since fillAreas reads mCities at the
					// city column's new value; the empty string selects the first item.
					fillCities("");
					fillAreas("");
				}
			});
			mCityView.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					fillAreas("");
				}
			});
			view.findViewById(R.id.region_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePop();
				}
			});
			view.findViewById(R.id.region_complete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the current indices into the arrays last given to each column, so the
					// text always matches what the columns show.
					mTargetView.setText(mProvinces[mProvinceView.getValue()] + " " + mCities[mCityView.getValue()]
							+ " " + mAreas[mAreaView.getValue()]);
					closePop();
				}
			});

			mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.popuStyle);
		}

		// Province array is rebuilt on every show; it is the index source fillCities and fillAreas
		// look up against.
		mProvinces = getRegionMap().keySet().toArray(new String[0]);
		setValues(mProvinceView, mProvinces, province);
		// The province column is set first so fillCities reads the requested province, then
		// fillAreas reads the requested city; a name not in the table falls back to the first item
		// at that level.
		fillCities(city);
		fillAreas(area);
		mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void closePop() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	private void fillCities(String city) {
		// Looks up the province name under the province column's current value; the cities of the
		// table's first province come first when nothing matches.
		mCities = getRegionMap().get(mProvinces[mProvinceView.getValue()]).keySet().toArray(new String[0]);
		setValues(mCityView, mCities, city);
	}

	private void fillAreas(String area) {
		mAreas = getRegionMap().get(mProvinces[mProvinceView.getValue()]).get(mCities[mCityView.getValue()]);
		setValues(mAreaView, mAreas, area);
	}

	/** 换一列的内容，并选中 selected（找不到则选第一项） */
	private static void setValues(NumberPicker picker, String[] values, String selected) {
		// Clearing the displayed values first keeps the old array from being paired with the new
		// min and max while the range changes, which matters when the new list is longer.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		picker.setWrapSelectorWheel(false);
		// Blocks focus on the picker's inner text field, so the columns are only scrolled, not
		// typed into.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		int index = 0;
		// No match leaves index 0; with duplicates the last match would win.
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(selected)) {
				index = i;
			}
		}
		picker.setValue(index);
	}
}
