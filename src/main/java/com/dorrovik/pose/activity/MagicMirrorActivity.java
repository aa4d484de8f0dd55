/*
 * Shows random photos as a stack of swipeable cards. The first batch is fetched on creation (task
 * 46), and more is fetched when the stack runs low (task 47); both append to the same adapter. The
 * top card is always adapter item 0. The left button toggles a like on that card through the
 * server, the right button swipes it away, and tapping a card opens the pager on that photo alone.
 * The like icon view is shared with the adapter, and like results update it directly.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.MagicMirrorAdapter2;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.swipecards.SwipeFlingAdapterView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 神奇魔镜
 * 
 */
public class MagicMirrorActivity extends Activity implements View.OnClickListener,
		ThreadCallBack {

	private static final long serialVersionUID = 1L;
	/**
	 * Number of photos asked for in every fetch, both the first load and each refill.
	 */
	private static final int RAND_SIZE = 12;
	private MagicMirrorAdapter2 mMagicAdapter;
	private SwipeFlingAdapterView mSwipeCards;
	private View back;
	private TextView title;
	private ImageView mZanView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_mirror);
		initViews();
		getDataFromServer(46);
	}

	private void initViews() {
		back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		findViewById(R.id.title_icon).setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.title_mirror);
		mZanView = (ImageView) findViewById(R.id.iv_left);
		mZanView.setOnClickListener(this);
		findViewById(R.id.iv_right).setOnClickListener(this);

		// The adapter is given the like icon view so it can set the icon for each new top card.
		mMagicAdapter = new MagicMirrorAdapter2(this, R.layout.magic_item,
				mZanView);
		mSwipeCards = (SwipeFlingAdapterView) findViewById(R.id.frame);
		mSwipeCards.setAdapter(mMagicAdapter);
		mSwipeCards.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

			@Override
			public void removeFirstObjectInAdapter() {
				// this is the simplest way to delete an object from the Adapter
				// (/AdapterView)
				if (mMagicAdapter.getCount() > 0) {
					// The top card is always item 0. The like icon is reset to not-liked; the
					// adapter sets it from the next top card's is_zan when it lays that card out.
					mMagicAdapter.remove(mMagicAdapter.getItem(0));
					mMagicAdapter.notifyDataSetChanged();
					mZanView.setImageResource(R.drawable.icon_dislike);
				} else {
					// Reaching this with an empty adapter means no refill has arrived yet, so a
					// network error toast is shown.
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.net_err);
				}
			}

			@Override
			public void onLeftCardExit(Object dataObject) {
				MobclickAgent.onEvent(MyApplication.getInstance(),
						EventConstants.EID_MIRROR_MIRROR_SLIDING);
			}

			@Override
			public void onRightCardExit(Object dataObject) {
				MobclickAgent.onEvent(MyApplication.getInstance(),
						EventConstants.EID_MIRROR_MIRROR_SLIDING);
			}

			@Override
			public void onAdapterAboutToEmpty(int itemsInAdapter) {
				getDataFromServer(47);
			}
		});
		mSwipeCards.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {

			@Override
			public void onItemClicked(int itemPosition, Object dataObject) {
				MobclickAgent.onEvent(MyApplication.getInstance(),
						EventConstants.EID_MIRROR_MIRROR_DETAIL);
				Intent intent = new Intent(MagicMirrorActivity.this,
						PosePagerActivity.class);
				// The pager gets a one-element list, so position 0 is that photo.
				List<Photo> list = new ArrayList<Photo>();
				list.add((Photo) mMagicAdapter.getItem(itemPosition));
				intent.putExtra("photos", (Serializable) list);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * Tasks 46 and 47 send identical requests; only the id differs, so the callback can tell a
	 * first load from a refill. Any other id sends nothing.
	 */
	private void getDataFromServer(int taskId) {
		switch (taskId) {
		case 46:
		case 47:
			ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("g", "Api"));
			pairs.add(new BasicNameValuePair("m", "Photo"));
			pairs.add(new BasicNameValuePair("a", "randPhoto"));
			pairs.add(new BasicNameValuePair("length", String.valueOf(RAND_SIZE)));
			pairs.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskId, pairs);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_left:
			MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MIRROR_ZAN);
			// The analytics event is recorded before these checks, so it counts clicks with no
			// card or no login as well.
			if (mMagicAdapter == null || mMagicAdapter.getCount() <= 0)
				return;
			final Photo photo = (Photo) mMagicAdapter.getItem(0);
			// A guest user gets the login dialog and no request is sent.
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(MagicMirrorActivity.this);
				return;
			}
			// is_zan 1 means already liked, so the click unlikes (38); any other value likes (37).
			if (photo.getIs_zan() == 1) {
				onZanChanged(38, photo, v);
			} else {
				onZanChanged(37, photo, v);
			}
			break;
		case R.id.iv_right:
			MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_MIRROR_MIRROR_NEXT);
			// There may be no top card listener, for example when the stack is empty; then the
			// click does nothing.
			if (mSwipeCards.getTopCardListener() != null) {
				mSwipeCards.getTopCardListener().selectRight();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * action为37时点赞，为38时取消点赞
	 * 
	 * @param action
	 */
	public void onZanChanged(int action, final Photo photo, View view) {
		MobclickAgent.onEvent(this, EventConstants.EID_BTN_ZAN); // 统计点赞事件
		ArrayList<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("g", "Api"));
		pairs.add(new BasicNameValuePair("m", "Photo"));
		pairs.add(new BasicNameValuePair("a", "optGood"));
		pairs.add(new BasicNameValuePair("uid", AppData.UID));
		pairs.add(new BasicNameValuePair("pid", String.valueOf(photo.getId())));
		// 37 sends opt 1 and 38 sends opt 2; any other action sends the request with no opt.
		if (action == 37) {
			pairs.add(new BasicNameValuePair("opt", "1"));
		} else if (action == 38) {
			pairs.add(new BasicNameValuePair("opt", "2"));
		}
		// The callback captures this photo, so the result updates the photo that was clicked even
		// if the top card has changed since.
		ThreadManager.exeTaskWithoutCtx(new ThreadCallBack() {
			@Override
			public void onCallbackFromThread(int taskId,
					ResponseBean<?> responseBean) {
				if (responseBean == null || responseBean.getError() != 0) {
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.net_err);
					// On failure the icon returns to its pre-click state (a failed like shows
					// not-liked) and the photo's is_zan is left as it was.
					if (taskId == 37) {
						mZanView.setImageResource(R.drawable.icon_dislike);
					} else if (taskId == 38) {
						mZanView.setImageResource(R.drawable.icon_like);
					}
					return;
				} else if (taskId == 37) {
					// Updating is_zan makes the next click on this card send the opposite action.
					photo.setIs_zan(1);
					mZanView.setImageResource(R.drawable.icon_like);
				} else if (taskId == 38) {
					photo.setIs_zan(0);
					mZanView.setImageResource(R.drawable.icon_dislike);
				}
			}
		}, action, pairs);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		// A failed fetch is dropped with no toast; the adapter keeps whatever cards it already
		// has.
		if (responseBean == null || responseBean.getError() != 0) {
			return;
		}
		switch (taskId) {
		case 46:
			// A null or empty list leaves the adapter unchanged.
			ArrayList<Photo> list = (ArrayList<Photo>) responseBean.getData();
			if (list != null && list.size() != 0) {
				mMagicAdapter.addAll(list);
				mMagicAdapter.notifyDataSetChanged();
			}
			break;
		case 47:
			// Refills are appended behind the remaining cards, so the current top card stays item
			// 0.
			ArrayList<Photo> list2 = (ArrayList<Photo>) responseBean.getData();
			if (list2 != null && list2.size() != 0) {
				mMagicAdapter.addAll(list2);
				mMagicAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
}
