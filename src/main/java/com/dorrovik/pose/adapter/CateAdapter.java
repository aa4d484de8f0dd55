/*
 * Binds a list of Cate items to list rows that each show a round picture and a name. Rows are
 * reused through a ViewHolder kept in the view's tag. Each bind first shows a placeholder, then
 * hands a non-empty picture URL to the shared ImageLoad with an ImageCallback bound to that row's
 * ImageView.
 */
package com.dorrovik.pose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Cate;

import java.util.ArrayList;

public class CateAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Cate> mCateList;
	
	public CateAdapter(Context cx, ArrayList<Cate> list) {
		mContext = cx;
		mCateList = list;
	}
	
	/**
	 * Only the list reference is swapped; nothing here calls notifyDataSetChanged, so the caller
	 * must do that for the list to redraw.
	 */
	public void setData(ArrayList<Cate> list){
		mCateList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows nothing.
		return mCateList != null ? mCateList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mCateList != null) {
			return mCateList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item across setData.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Cate cate = mCateList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cate_list_item, null);
			holder.head_pic = (ImageView) convertView.findViewById(R.id.rec_head_pic);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row may still show the previous item's picture, so the placeholder is set
		// first; an empty URL leaves the placeholder in place.
		holder.head_pic.setImageResource(R.drawable.image_empty_circle);
		if (!TextUtils.isEmpty(cate.getPic_url())) {
			ImageLoad.getInstance().loadBitmap(mContext, cate.getPic_url(), new ImageCallback(holder.head_pic), 1, true);
		}
		holder.name.setText(cate.getName());
		return convertView;
	}
	
	private static class ViewHolder {
		private ImageView head_pic;
		private TextView name;
	}
}
