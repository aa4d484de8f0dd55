package com.dorrovik.pose.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.model.User;
import com.google.gson.Gson;

/**
 * A user name link: url is the user as JSON with single quotes (SpanUtils.formatUser). A tap opens
 * that user's home page.
 */
public class ContentClickableSpan extends ClickableSpan {
	private Activity mActivity;
	private String mUrl;

	public ContentClickableSpan(Activity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	@Override
	public void onClick(View widget) {
		User user = null;
		try {
			// Gson reads single-quoted JSON leniently.
			user = new Gson().fromJson(mUrl, User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (user == null) {
			return;
		}
		Intent intent = new Intent(mActivity, HomePageActivity.class);
		intent.putExtra("uid", user.getId());
		intent.putExtra("name", user.getName());
		intent.putExtra("head_pic", user.getHead_pic());
		mActivity.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mActivity.getResources().getColor(R.color.comment_username_color));
		ds.setUnderlineText(false);
	}
}
