/*
 * Feeds cards to an ArrayAdapter of Objects, each expected to be a Photo, and shows one large
 * picture per card through FinalBitmap with a mirror placeholder. The adapter starts empty and is
 * filled through ArrayAdapter's add methods. An outside like icon, when one is given, is kept in
 * step with the like state of item 0.
 */
package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.Photo;

import java.util.ArrayList;

public class MagicMirrorAdapter2 extends ArrayAdapter<Object> {

	private Activity mActivity;
	private final int mResId;
	private final LayoutInflater mInflater;
	private FinalBitmap mFinalBitmap = null;
	private ImageView mZanView;

	public MagicMirrorAdapter2(Activity context, int textViewResId,
			ImageView zanView) {
		// The resource id passed in is the layout that getView inflates for each card. The
		// superclass starts with a new empty list.
		super(context, textViewResId, new ArrayList<Object>());
		mActivity = context;
		mInflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mResId = textViewResId;
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configLoadingImage(R.drawable.image_mirror_default);
		mFinalBitmap.configLoadfailImage(R.drawable.image_mirror_default);
		mZanView = zanView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent without attaching lets the card keep the layout params
			// its parent defines.
			convertView = mInflater.inflate(mResId, parent, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The cast assumes every item is a Photo or null.
		Photo photo = (Photo) getItem(position);

		// The placeholder is reset for recycled cards; a null photo or empty URL leaves it
		// showing.
		holder.photo.setImageResource(R.drawable.image_mirror_default);
		if (photo != null && !TextUtils.isEmpty(photo.getPic_url())) {
			String url = photo.getPic_url() + "/big.jpg";
			mFinalBitmap.display(holder.photo, url);
		}
		// Item 0 is the top card: the like icon shows its own state.
		if (position == 0 && mZanView != null) {
			// An is_zan of 1 shows icon_like; any other value, or a null photo, shows
			// icon_dislike.
			mZanView.setImageResource(photo != null && photo.getIs_zan() == 1 ? R.drawable.icon_like
					: R.drawable.icon_dislike);
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView photo;
	}
}
