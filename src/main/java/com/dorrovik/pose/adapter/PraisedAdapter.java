package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.User;

import java.util.List;

/**
 * 点赞人头像：one avatar view per user, for FixedAvatarListView.
 */
public class PraisedAdapter extends BaseAdapter {
	private List<User> mUsers;
	private Activity mActivity;

	public PraisedAdapter(List<User> users, Activity activity) {
		mUsers = users;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mUsers != null ? mUsers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView avatar = (ImageView) convertView;
		if (avatar == null) {
			avatar = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.praise_list_item, parent, false);
		}
		User user = mUsers.get(position);
		if (user != null) {
			ImageLoad.getInstance().loadBitmap(mActivity, user.getHead_pic(), new ImageCallback(avatar), 1, true);
		}
		return avatar;
	}
}
