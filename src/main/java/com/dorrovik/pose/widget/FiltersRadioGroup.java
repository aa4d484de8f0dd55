/*
 * Fills itself with one inflated RadioButton per FilterInfo, each showing the filter's name with
 * its image above. It also shows and hides itself by switching its own visibility.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorrovik.pose.R;
import com.dorrovik.pose.model.FilterInfo;

import java.util.ArrayList;

/**
 * 滤镜选择行：每个滤镜一个RadioButton，id等于它在列表中的下标
 */
public class FiltersRadioGroup extends RadioGroup {

	public FiltersRadioGroup(Context context) {
		super(context);
	}

	public FiltersRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addButtons(Context context, ArrayList<FilterInfo> filters) {
		// Old buttons are removed first, so calling this again replaces the row rather than adding
		// to it.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < filters.size(); i++) {
			FilterInfo info = filters.get(i);
			RadioButton button = (RadioButton) inflater.inflate(R.layout.layout_filters_item, this, false);
			// The id is the list index, so a checked id maps back with filters.get(id); the third
			// filter gets id 2.
			button.setId(i);
			button.setText(info.getFilterName());
			button.setCompoundDrawablesWithIntrinsicBounds(0, info.getFilterResId(), 0, 0);
			addView(button);
		}
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
