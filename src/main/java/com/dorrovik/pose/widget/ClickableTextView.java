/*
 * Finds the ClickableSpan under a touch by mapping the touch point to a character offset in the
 * text layout. It claims the touch only when a span is found, and the span's onClick runs on
 * ACTION_UP.
 */
package com.dorrovik.pose.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose links (ClickableSpan) take taps; a tap elsewhere falls through to the row.
 */
public class ClickableTextView extends TextView {

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextViewHTML(CharSequence html) {
		setText(html);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ClickableSpan span = findSpan(event);
		if (span == null) {
			// Returning false on ACTION_DOWN ends this view's part in the gesture, so the parent
			// gets it.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			span.onClick(this);
		}
		return true;
	}

	private ClickableSpan findSpan(MotionEvent event) {
		Layout layout = getLayout();
		if (!(getText() instanceof Spanned) || layout == null) {
			return null;
		}
		// Turns view coordinates into layout coordinates by removing the padding and adding the
		// scroll.
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		// getOffsetForHorizontal snaps to the nearest character, so without this a tap in blank
		// space past a line's end would hit that line's last character.
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) getText()).getSpans(off, off, ClickableSpan.class);
		return spans.length > 0 ? spans[0] : null;
	}
}
