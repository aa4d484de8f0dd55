/*
 * Shows the guide pages in a GuideViewPager and closes the screen either when the enter button is
 * tapped or shortly after the pager reaches page index 2.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.widget.GuideViewPager;

public class GuideActivity extends Activity implements View.OnClickListener{
	
	private GuideViewPager myViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		myViewPager = (GuideViewPager) findViewById(R.id.myViewPager);
		myViewPager.setOnScrollListener(mOnScrollListener);
		findViewById(R.id.go_in_btn).setOnClickListener(this);
	}
	
	private GuideViewPager.OnScrollListener mOnScrollListener = new GuideViewPager.OnScrollListener() {
		
		@Override
		public void onScroll(int currX, int vWidth) {
			
		}
		
		@Override
		public void onChange(int fromIndex, int toIndex) {
			switch (toIndex) {
			// Reaching page index 2 finishes the activity after a 300 ms delay, posted on a
			// Handler of the main thread, so the last page is briefly visible before closing.
			case 2:
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 300);
				
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The enter button closes the guide at once, from any page.
		case R.id.go_in_btn:
			finish();
			break;

		default:
			break;
		}
	}
}
