package com.dorrovik.pose.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.model.PoseTag;

import java.util.ArrayList;

/**
 * 拍照界面的姿势标签栏，每个标签一个TextView（ActionBar要求子View都是TextView）
 */
public class PoseCateAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PoseTag> mTagList;

	public PoseCateAdapter(Context context, ArrayList<PoseTag> tagList) {
		mContext = context;
		mTagList = tagList;
	}

	public void setData(ArrayList<PoseTag> tagList, int cateGender) {
		mTagList = tagList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTagList == null ? 0 : mTagList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mTagList.get(position).getTag_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// ActionBar sets the background and text colour of each tab.
			tv = new TextView(mContext);
			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.activity_padding_small);
			tv.setPadding(padding, padding, padding, padding);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		}
		tv.setText(mTagList.get(position).getTag_name());
		return tv;
	}
}
