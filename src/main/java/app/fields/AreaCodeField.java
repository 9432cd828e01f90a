/*
 * Shows a tappable row with a label, the chosen area name and an arrow icon, and turns a pick from
 * a popup list into an area code. The constructor parses [code, name] pairs into two static lists
 * shared by every instance, then builds the row. The first tap builds the popup and its adapter;
 * later taps reuse it. A pick from the list goes through selectIndex, which stores the list
 * position and updates the shown name, and a() turns that position back into a code by subtracting
 * the adapter's header count.
 */
package app.fields;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import a9.DisplayUtil;
import a9.JsonUtils;
import e8.Dimens;
import e8.TextSizes;
import h8.MessageStrings;
import x8.DrawableFactory;
import z8.PopupListAdapter;
import z8.PopupListView;

public final class AreaCodeField
extends BaseField {
	public RelativeLayout container;
	public TextView valueView;
	public PopupListView popupList;
	public List<Map<String, Object>> popupItems;
	public Spinner spinner = null;
	/**
	 * Starts at 1 so that, with the single header row a() assumes before any adapter exists, the
	 * index maps to entry 0, which is the name the constructor shows by default.
	 */
	public int selectedIndex = 1;
	/**
	 * Static, so each construction with a non-empty list replaces the names and codes for every
	 * instance; names and codes share the same indexes.
	 */
	public static List<String> areaNames;
	public static List<String> areaCodes;
	public PopupListAdapter adapter;

	/**
	 * Keeps the raw list position, header rows included, for the adapter and a(), but looks up the
	 * shown name at the position minus the header count. With one header, position 3 shows
	 * areaNames.get(2).
	 */
	public static void selectIndex(AreaCodeField field, int index) {
		field.selectedIndex = index;
		int countAdapterRows = field.adapter.getHeaderCount();
		index -= countAdapterRows;
		field.adapter.setSelectedIndex(field.selectedIndex);
		if (field.valueView != null && areaNames != null) {
			field.valueView.setText(areaNames.get(index));
		}
	}

	public final View.OnClickListener anchorClickListener = new PopupClickListener(this);
	public final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	public String selectedCode;
	public PopupWindow popup;

	public static PopupWindow getPopup(AreaCodeField field) {
		return field.popup;
	}

	/**
	 * Scans every entry without stopping early, so if a code occurs twice the last matching name
	 * is returned; an unknown code gives "".
	 */
	public static String findNameByCode(String code) {
		String res = "";
		int i = 0;
		while (i < areaCodes.size()) {
			if (areaCodes.get(i).equals(code)) {
				res = areaNames.get(i);
			}
			++i;
		}
		return res;
	}

	/**
	 * Built lazily on the first call. Each row is a map with the name as "text1", an empty "text2"
	 * and editable false. If there are no names, popupItems stays null. The title text in
	 * selectedCode and the current selectedIndex are passed to the adapter.
	 */
	public static void showPopup(AreaCodeField field, View view) {
		if (field.popup == null) {
			field.selectedCode = MessageStrings.instance.areaCodeTitle;
			List<Map<String, Object>> localObject1 = null;
			if (areaNames != null && areaNames.size() > 0) {
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>(areaNames.size());
				for (int i = 0; i < areaNames.size(); ++i) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("text1", areaNames.get(i));
					item.put("text2", "");
					item.put("editable", Boolean.FALSE);
					list.add(item);
				}
				localObject1 = list;
			}
			field.popupItems = localObject1;
			field.adapter = new PopupListAdapter(field.a, field.popupItems, field.selectedCode, "", "", field.selectedIndex, 0);
			field.popupList = new PopupListView(field.a, field.adapter);
			field.popupList.setItemClickListener(field.itemClickListener);
			field.popupList.setActionClickListener(field.anchorClickListener);
			// Sized MATCH_PARENT in both directions and focusable.
			field.popup = new PopupWindow(field.popupList, -1, -1, true);
			ColorDrawable cd = new ColorDrawable(-1342177280);
			field.popup.setBackgroundDrawable(cd);
			field.popup.update();
		}
		// Runs on every call, so a popup that was dismissed can be shown again.
		field.popup.showAtLocation(view, 80, 0, 0);
	}

	public AreaCodeField(Context context, JSONObject json, JSONArray areaCodeListJson, String metaJson) {
		super(context, json, metaJson);
		int i = 0;
		List<JSONArray> areaArr = new ArrayList<JSONArray>(1);
		// Each element of the input array is expected to be a two-element array in the form [code,
		// name].
		for (i = 0; i < areaCodeListJson.length(); ++i) {
			JSONArray ja = (JSONArray) JsonUtils.itemAt(areaCodeListJson, i);
			areaArr.add(ja);
		}
		// With an empty input the previous static lists are left as they were, and they may still
		// be null.
		if (areaArr.size() > 0) {
			areaNames = new ArrayList<String>(areaArr.size());
			areaCodes = new ArrayList<String>(areaArr.size());
			i = 0;
			while (i < areaArr.size()) {
				areaCodes.add(JsonUtils.stringAt(areaArr.get(i), 0));
				areaNames.add(JsonUtils.stringAt(areaArr.get(i), 1));
				++i;
			}
		}
		RelativeLayout.LayoutParams lp = null;
		ViewGroup parent = this.p;
		Drawable background = DrawableFactory.getInstance(this.a).getDrawable(2014, -1, -1);
		this.container = new RelativeLayout(this.a);
		this.container.setBackgroundDrawable(background);
		this.container.setOnClickListener(new ClickListener(this));
		lp = new RelativeLayout.LayoutParams(-1, Dimens.itemHeight);
		lp.addRule(15, -1);
		parent.addView(this.container, lp);
		ImageView rightBtn = new ImageView(this.a);
		// The hash codes serve as view ids so that the RIGHT_OF and LEFT_OF rules below can refer
		// to these views.
		rightBtn.setId(rightBtn.hashCode());
		rightBtn.setBackgroundDrawable(DrawableFactory.getInstance(this.a).getDrawable(1002, -1, -1));
		i = DisplayUtil.dp2px(this.a, 15.0f);
		lp = new RelativeLayout.LayoutParams(i, i);
		lp.addRule(11, -1);
		lp.addRule(15, -1);
		lp.rightMargin = DisplayUtil.dp2px(this.a, 10.0f);
		this.container.addView(rightBtn, lp);
		TextView textLabel = new TextView(this.a);
		textLabel.setId(textLabel.hashCode());
		textLabel.setTextSize(TextSizes.contentSize);
		textLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		textLabel.setTextColor(-13421773);
		textLabel.setSingleLine(true);
		textLabel.setEms(4);
		textLabel.setText(MessageStrings.instance.areaCodeLabel);
		lp = new RelativeLayout.LayoutParams(-2, -2);
		lp.addRule(15, -1);
		lp.addRule(9, -1);
		lp.leftMargin = DisplayUtil.dp2px(this.a, 10.0f);
		this.container.addView(textLabel, lp);
		this.valueView = new TextView(this.a);
		this.valueView.setTextSize(TextSizes.contentSize);
		this.valueView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.valueView.setSingleLine(true);
		this.valueView.setTextColor(-10066330);
		lp = new RelativeLayout.LayoutParams(-1, -2);
		lp.addRule(15, -1);
		// Places the value text between the label on the left and the arrow on the right, filling
		// the remaining width.
		lp.addRule(1, textLabel.getId());
		lp.addRule(0, rightBtn.getId());
		this.container.addView(this.valueView, lp);
		// When j is set, the row shows the name for the code from k(), hides the arrow and stops
		// responding to taps.
		if (this.j) {
			this.valueView.setText(AreaCodeField.findNameByCode(this.k()));
			rightBtn.setVisibility(8);
			this.container.setClickable(false);
		} else if (areaNames != null && areaNames.size() > 0) {
			this.valueView.setText(areaNames.get(0));
		}
	}

	@Override
	public final String a() {
		// Falls back to one header row when no popup has been built yet. For example,
		// selectedIndex 1 gives index 0, the first code. When j is set, k() is returned in place
		// of the list value.
		int countAdapterRows = this.adapter == null ? 1 : this.adapter.getHeaderCount();
		int index = this.selectedIndex - countAdapterRows;
		if (this.j) {
			return this.k();
		}
		if (index < 0 || index > areaNames.size()) {
			return "";
		}
		return areaCodes.get(index);
	}

	@Override
	public final boolean b() {
		return true;
	}

	@Override
	public final boolean c() {
		return true;
	}

	@Override
	public final String h() {
		return "_select_areacode";
	}
}
