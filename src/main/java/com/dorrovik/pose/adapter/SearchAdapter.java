package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.Photo;

import java.util.ArrayList;

/**
 * Grid of search result photos (SearchFragment); one cell per Photo, its middle-size picture.
 */
public class SearchAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<Photo> mList;
	private FinalBitmap mFinalBitmap;

	public SearchAdapter(Activity activity, ArrayList<Photo> list) {
		mActivity = activity;
		mList = list;
		mFinalBitmap = FinalBitmap.create(activity);
		mFinalBitmap.configLoadingImage(R.drawable.image_empty);
		mFinalBitmap.configLoadfailImage(R.drawable.image_empty);
	}

	public void setData(ArrayList<Photo> list) {
		mList = list;
	}

	public ArrayList<Photo> getData() {
		return mList;
	}

	/**
	 * Drops the results and redraws the (now empty) grid.
	 */
	public void clear() {
		mList = null;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.search_list_item, parent, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mFinalBitmap.display(holder.photo, mList.get(position).getPic_url()
				+ "/middle.jpg");
		return convertView;
	}

	private static class ViewHolder {
		private ImageView photo;
	}
}
