/*
 * Converts users and HTML post text into rich text with clickable links. formatUser turns a user
 * into an HTML link whose href carries the user as JSON and whose label is the user's name.
 * getSpanFromHtml parses such HTML and replaces each link with a ContentClickableSpan that
 * receives the href string.
 */
package com.dorrovik.pose.util;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.dorrovik.pose.model.User;
import com.dorrovik.pose.widget.ContentClickableSpan;
import com.google.gson.Gson;

public class SpanUtils {
	/**
	 * Returns an empty string when the user is null, the name is empty or serialization fails.
	 */
	public static String formatUser(User userInfo) {
		String username = "";
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())) {
			try {
				Gson gson = new Gson();
				String json = gson.toJson(userInfo);
				// Double quotes become single quotes so the JSON can sit inside the double-quoted
				// href, for example {"name":"Al"} becomes {'name':'Al'}.
				json = json.replaceAll("\"", "'");
				// the name is escaped so it is shown as text, not parsed as markup
				username = "<a href = \"" + json + "\">" + TextUtils.htmlEncode(userInfo.getName())
						+ "</a>";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return username;
	}

	/**
	 * Returns an empty builder for null input. Otherwise the text keeps only the link spans,
	 * because every other style from the HTML is removed.
	 */
	public static SpannableStringBuilder getSpanFromHtml(Activity context, String post) {
		SpannableStringBuilder style = null;
		if (post == null) {
			style = new SpannableStringBuilder();
		} else {
			Spanned sp = Html.fromHtml(post);
			style = new SpannableStringBuilder(sp);
			// The link ranges are read from the parsed text before clearSpans, and the text is the
			// same, so the offsets still fit the builder.
			URLSpan[] urls = sp.getSpans(0, sp.length(), URLSpan.class);
			style.clearSpans();
			for (URLSpan url : urls) {
				int start = sp.getSpanStart(url);
				int end = sp.getSpanEnd(url);
				ContentClickableSpan myURLSpan = new ContentClickableSpan(context, url.getURL());
				// EXCLUSIVE_INCLUSIVE makes text inserted at the end of a link part of the link,
				// while text inserted at its start stays outside it.
				style.setSpan(myURLSpan, start, end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return style;
	}
}
