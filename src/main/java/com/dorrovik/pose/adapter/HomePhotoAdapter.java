/*
 * Shows a user's photos as rows, each with a large picture loaded by FinalBitmap and a relative
 * creation time. A row tap opens PosePagerActivity with the whole list and the tapped index. The
 * backing list can be replaced, appended to or prepended to; none of these calls notifies the
 * list, so callers must call notifyDataSetChanged afterwards.
 */
package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.util.DateUtil;

import java.util.ArrayList;

public class HomePhotoAdapter extends BaseAdapter{

	private ArrayList<Photo> mList;
	private Activity mActivity;
	private FinalBitmap mFinalBitmap = null;
	
	/**
	 * Each adapter makes its own FinalBitmap, which shows image_empty both while loading and when
	 * a load fails.
	 */
	public HomePhotoAdapter(Activity cx, ArrayList<Photo> list, int type) {
		mActivity = cx;
		mList = list;
		mFinalBitmap = FinalBitmap.create(cx);
		mFinalBitmap.configLoadingImage(R.drawable.image_empty);
		mFinalBitmap.configLoadfailImage(R.drawable.image_empty);
	}

	public void setData(ArrayList<Photo> list){
		mList = list;
	}
	
	public void addData(ArrayList<Photo> list){
		if (mList == null) {
			mList = list;
		}else{
			mList.addAll(list);
		}
	}
	
	/**
	 * Puts a single photo at the top, creating the list when none exists yet.
	 */
	public void addItemAhead(Photo item){
		if(mList == null){
			mList = new ArrayList<Photo>();
			mList.add(item);
		}else{
			mList.add(0, item);
		}
	}
	
	/**
	 * Prepends a batch in its own order, so [a, b] before [c] gives [a, b, c].
	 */
	public void addDataAhead(ArrayList<Photo> list){
		if (mList == null) {
			mList = list;
		}else{
			mList.addAll(0,list);
		}
	}
	
	public ArrayList<Photo> getData(){
		return mList;
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList != null) {
			return mList.get(position);
		} else {
			return null;
		}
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.photo_list_item_mine, null);
			holder.listItem = convertView.findViewById(R.id.list_item_mine);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Photo photo = mList.get(position);
		// The listener is rebuilt on each bind so its index matches the photo this recycled row
		// now shows.
		holder.listItem.setOnClickListener(new MyOnClickListener(position));
			// "/big.jpg" is appended to the stored URL, so ".../p1" loads ".../p1/big.jpg".
			mFinalBitmap.display(holder.photo, photo.getPic_url()+"/big.jpg");
		// create_time is taken as seconds, scaled to milliseconds and formatted by DateUtil, and
		// then shown as time elapsed since now.
		holder.createtime.setText(DateUtil.getDateBetweenNow(DateUtil.getTimeByTimeStamp(Long.parseLong(photo.getCreate_time()) * 1000,"")));
		return convertView;
	}
	
	class MyOnClickListener implements View.OnClickListener {

		private final Photo photo;
		private final int pos;

		public MyOnClickListener(int position) {

			photo = mList.get(position);
			pos = position;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.list_item_mine:
				Intent intent = new Intent(mActivity, PosePagerActivity.class);
				// The pager gets the adapter's whole ArrayList plus the tapped index, so paging
				// can move on to neighbouring photos.
				intent.putExtra("photos", mList);
				intent.putExtra("position", pos);
				mActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	private static class ViewHolder {
		private View listItem;
		private ImageView photo;
		private TextView createtime;
	}
}
