package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.model.RecTag;

import java.util.ArrayList;

/**
 * Grid of recommended hot tags (SearchFragment); one cell per RecTag showing its name.
 */
public class SearchHotAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<RecTag> mList;

	public SearchHotAdapter(Activity activity, ArrayList<RecTag> list) {
		mActivity = activity;
		mList = list;
	}

	public void setData(ArrayList<RecTag> list) {
		mList = list;
	}

	public ArrayList<RecTag> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.tag_list_item, null);
			name = (TextView) convertView.findViewById(R.id.tag_name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(mList.get(position).getName());
		return convertView;
	}
}
