/*
 * Shows one photo passed in the intent extra "photo". The screen has the author, description, tag,
 * favourite, comment and like controls, and a paged comment list below them. onCreate binds the
 * intent copy at once, then asks the server for full details (task 51) and the first comment page
 * (task 33). Replies to requests sent with this activity as callback arrive in
 * onCallbackFromThread, keyed by task id; likes use their own callback. mDetailPhoto is the shared
 * state that every action updates, and on leaving it is saved to preferences and handed back to
 * the caller with its list index.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.CommentAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.StringUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.PraiseAnimate;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PoseDetailActivity extends Activity implements View.OnClickListener,
		ThreadCallBack, AdapterView.OnItemClickListener,
		XListView.IXListViewListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Page size for comment requests; a page shorter than this marks the end of the list.
	 */
	public static final int REQUEST_LEN = 10;

	/**
	 * 未赞状态
	 */
	public static final int TYPE_UNZAN = 0;

	/**
	 * 已赞状态
	 */
	public static final int TYPE_ZAN = 1;

	private View mBack;

	private ImageView mIvTitleIcon;

	private ImageView mIvHeadPic;

	private TextView mTvUserName;

	private View mTakePhoto;

	private XListView mCommentListView;

	private ArrayList<Message2> mCommentListData;

	private CommentAdapter mCommentAdapter;

	private ImageView mIvPhoto;

	private TextView mTvContent;

	private TextView mTvTag;

	private TextView mTvFavor;

	private TextView mTvCmt;

	private TextView mTvZan;

	private TextView mBtnAddCmt;

	private EditText mEtInputComment;

	private FinalBitmap fb = null;

	private View mBottomViewCamera;

	private View mBottomViewComment;

	private View mBottomViewCameraRight;

	private View mVipLogo;

	private Photo mDetailPhoto = null;

	private PraiseAnimate praiseAnimate;

	/**
	 * Position of the photo in the caller's list, from the "index" extra (-1 when absent),
	 * returned unchanged in the result.
	 */
	private int index = -1;

	/**
	 * Set only when a comment page came back full (REQUEST_LEN items) and cleared by each
	 * load-more, so a pull with no pending full page just shows the empty footer.
	 */
	private boolean mHasMore = false;

	/**
	 * Id of the last loaded comment, sent as the paging anchor; empty for the first page.
	 */
	private String cid = "";

	/**
	 * Sent as "direction": 1 for the first page, then 0 once onLoadMore starts paging from cid.
	 */
	private int direction = 1;

	private Handler mHandler = new Handler();

	/**
	 * Padding read from resources in onCreate and reused when setPhotoInfo lays out the
	 * description.
	 */
	private int mTopPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.overridePendingTransition(R.anim.slide_bottom_in, 0);
		setContentView(R.layout.activity_pose_detail);
		getDataFromIntent();
		// Views are only bound when the photo extra exists; onBackPressed checks the same
		// condition, since the fields stay null otherwise.
		if (mDetailPhoto != null) {
			mTopPadding = getResources().getDimensionPixelSize(
					R.dimen.activity_padding);
			fb = FinalBitmap.create(this);
			fb.configLoadingImage(R.drawable.image_empty);
			fb.configLoadfailImage(R.drawable.image_empty);
			initView();
			// Shows the intent copy right away so the screen is filled before the details request
			// (task 51) returns and calls setPhotoInfo again. Tasks 51 and 33 are sent back to
			// back and may complete in either order.
			setPhotoInfo(mDetailPhoto);
			// 获取详情
			getDataFromServer(51);
			// 第一次载入最新评论
			getDataFromServer(33);
			PushAgent.getInstance(this).onAppStart();
		}
	}

	private void initView() {
		mIvTitleIcon = (ImageView) findViewById(R.id.title_icon);
		mIvTitleIcon.setImageResource(R.drawable.title_pose_detail);
		mBack = findViewById(R.id.back);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mIvHeadPic = (ImageView) findViewById(R.id.head_pic);
		mIvHeadPic.setOnClickListener(this);
		mTvUserName = (TextView) findViewById(R.id.username);
		mTvUserName.setOnClickListener(this);
		mVipLogo = findViewById(R.id.account_v);
		mTakePhoto = findViewById(R.id.bottom_center);
		mTakePhoto.setOnClickListener(this);
		mCommentListView = (XListView) findViewById(R.id.list_comment);
		mCommentListView.setOnItemClickListener(this);
		// Only loading at the bottom is used; the pull-to-refresh callback is empty.
		mCommentListView.setPullLoadEnable(true);
		mCommentListView.setPullRefreshEnable(false);
		mCommentListView.setXListViewListener(this);
		mCommentAdapter = new CommentAdapter(this, mCommentListView,
				mCommentListData);

		View mHeaderView = LayoutInflater.from(this).inflate(
				R.layout.photo_detail_header, null);
		mIvPhoto = (ImageView) mHeaderView.findViewById(R.id.photo);
		mIvPhoto.setOnClickListener(this);
		// Handles double-tap to like; single taps still reach the click listener set just above.
		mIvPhoto.setOnTouchListener(new DoubleTapOnTouchListener());
		mTvContent = (TextView) mHeaderView.findViewById(R.id.content);
		mTvTag = (TextView) mHeaderView.findViewById(R.id.tag);
		mTvFavor = (TextView) mHeaderView.findViewById(R.id.favor);
		mTvFavor.setOnClickListener(this);
		mTvCmt = (TextView) mHeaderView.findViewById(R.id.comment);
		mTvCmt.setOnClickListener(this);
		mTvZan = (TextView) mHeaderView.findViewById(R.id.zan);
		mTvZan.setOnClickListener(this);
		mCommentListView.addHeaderView(mHeaderView);
		mCommentListView.setAdapter(mCommentAdapter);

		mBtnAddCmt = (TextView) findViewById(R.id.btn_cmt);
		mBtnAddCmt.setOnClickListener(this);
		mEtInputComment = (EditText) findViewById(R.id.et_input_cmt);
		mBottomViewCamera = findViewById(R.id.bottom_bar_camera);
		mBottomViewComment = findViewById(R.id.bottom_bar_comment);
		mBottomViewCameraRight = findViewById(R.id.bottom_right);
		mBottomViewCameraRight.setOnClickListener(this);
		praiseAnimate = new PraiseAnimate(mIvPhoto, mTvZan);
	}

	/**
	 * Merges photo into mDetailPhoto and redraws every header field from the merged object. On the
	 * first call photo is mDetailPhoto itself; later the server copy from task 51 comes through
	 * here.
	 */
	void setPhotoInfo(Photo photo) {
		mDetailPhoto.merge(photo);
		// 加载头像
		ImageLoad.getInstance().loadBitmap(MyApplication.getInstance(),
				mDetailPhoto.getHead_pic(), new ImageCallback(mIvHeadPic), 1,
				true);
		// 用户名
		mTvUserName.setText(mDetailPhoto.getUsername());
		// 是否是认证用户
		if (mDetailPhoto.getVip() == 1) {
			mVipLogo.setVisibility(View.VISIBLE);
		} else {
			mVipLogo.setVisibility(View.GONE);
		}
		// 图片的描述和标签
		if (StringUtil.isNotEmpty(mDetailPhoto.getPic_content())) {
			mTvContent.setText(mDetailPhoto.getPic_content());
			mTvContent.setVisibility(View.VISIBLE);
		} else {
			mTvContent.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(mDetailPhoto.getTag())) {
			mTvTag.setText(mDetailPhoto.getTag());
			mTvTag.setVisibility(View.VISIBLE);
		} else {
			mTvTag.setVisibility(View.GONE);
		}
		// 当2个都显示时，修改内边距
		if (mTvContent.getVisibility() == View.VISIBLE
				&& mTvTag.getVisibility() == View.VISIBLE) {
			// With both texts shown the description drops its bottom padding so the tag sits right
			// under it; with only one shown it keeps padding on all four sides.
			mTvContent.setPadding(mTopPadding, mTopPadding, mTopPadding, 0);
		} else {
			mTvContent.setPadding(mTopPadding, mTopPadding, mTopPadding,
					mTopPadding);
		}
		// 是否收藏
		if (mDetailPhoto.getIs_collect() == 1) {
			mTvFavor.setText(R.string.state_favored);
		} else {
			mTvFavor.setText(R.string.state_favor);
		}
		// 评论数
		mTvCmt.setText(String.valueOf(mDetailPhoto.getComment_num()));
		// 赞数
		mTvZan.setText(String.valueOf(mDetailPhoto.getGood_num()));
		// 是否点赞
		if (mDetailPhoto.getIs_zan() == 1) {
			setZanView(mTvZan, TYPE_ZAN);
		} else {
			setZanView(mTvZan, TYPE_UNZAN);
		}

		// 加载图片
		String url = mDetailPhoto.getPic_url();
		if (!TextUtils.isEmpty(url)) {
			// The big image is requested by appending "/big.jpg" to the stored url, e.g. ".../p1"
			// becomes ".../p1/big.jpg"; an empty url leaves the placeholder set in onCreate.
			fb.display(mIvPhoto, url + "/big.jpg");
		}
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// Both extras are read before any view is touched, because onCreate decides from
		// mDetailPhoto whether to build the screen at all.
		mDetailPhoto = (Photo) intent.getSerializableExtra("photo");
		index = intent.getIntExtra("index", -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Same exit path as the back key when the camera bar shows, so the caller gets the
			// updated photo.
			whenActivityFinished();
			break;
		case R.id.head_pic:
		case R.id.username:
			Intent intent0 = new Intent(this, HomePageActivity.class);
			intent0.putExtra("uid", mDetailPhoto.getUid());
			intent0.putExtra("name", mDetailPhoto.getUsername());
			intent0.putExtra("head_pic", mDetailPhoto.getHead_pic());
			intent0.putExtra("account_vip", mDetailPhoto.getVip());
			startActivity(intent0);
			break;
		case R.id.bottom_center:
			Intent intent = new Intent(this, CameraActivity2.class);
			intent.putExtra("detailPhoto", mDetailPhoto);
			startActivity(intent);
			break;
		case R.id.bottom_right:
		case R.id.comment:
			// The bottom-right button and the comment count both open the input bar in place of
			// the camera bar, for logged-in users only.
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(this);
			} else {
				mBottomViewComment.setVisibility(View.VISIBLE);
				mBottomViewCamera.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_cmt:
			String commentContent = mEtInputComment.getText().toString();
			if (TextUtils.isEmpty(commentContent)) {
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.input_empty);
			} else if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(this);
			} else {
				// 避免重复评论
				if (System.currentTimeMillis() - AppData.LAST_COMMENT_TIME < 60 * 1000
						&& AppData.LAST_COMMENT != null
						&& AppData.LAST_COMMENT.equals(commentContent)) {
					// Blocks the same text within 60,000 ms of the last send, e.g. "nice" sent at
					// t and again at t+30 s is refused, but at t+61 s it goes through.
					ToastHelper.getInstance(getApplicationContext()).toast(
							R.string.input_repeated);
				} else {
					// The send button stays disabled until the task 11 reply re-enables it, so one
					// comment cannot be sent twice while in flight.
					getDataFromServer(11);
					mBtnAddCmt.setEnabled(false);
				}
			}
			break;
		case R.id.favor:
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(this);
			} else {
				// Chooses cancel (17) or add (16) from the current flag; the flag only flips when
				// the reply succeeds.
				if (mDetailPhoto.getIs_collect() == 1) {
					getDataFromServer(17);
				} else {
					getDataFromServer(16);
				}
			}
			break;
		case R.id.zan:
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(this);
			} else {
				// 38 removes an existing like, 37 adds one; the choice comes from is_zan, so the
				// same control toggles.
				if (mDetailPhoto.getIs_zan() == 1) {
					onZanChanged(38, mDetailPhoto.getId(), v);
				} else {
					onZanChanged(37, mDetailPhoto.getId(), v);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the like request with opt "1" for task 37 and "2" for task 38. The reply goes to an
	 * anonymous callback rather than onCallbackFromThread. view is the zan TextView whose icon is
	 * switched on success.
	 */
	public void onZanChanged(final int taskId, final long picId,
			final View view) {
		MobclickAgent.onEvent(this, EventConstants.EID_BTN_ZAN);
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("g", "Api"));
		params.add(new BasicNameValuePair("m", "Photo"));
		params.add(new BasicNameValuePair("a", "optGood"));
		params.add(new BasicNameValuePair("uid", AppData.UID));
		params.add(new BasicNameValuePair("pid", String.valueOf(picId)));
		if (taskId == 37) {
			params.add(new BasicNameValuePair("opt", "1"));
		} else if (taskId == 38) {
			params.add(new BasicNameValuePair("opt", "2"));
		}

		// On success the count moves by one, e.g. 5 becomes 6 on like and back to 5 on unlike, and
		// the photo is saved to preferences at once. On failure nothing in the model changes.
		ThreadCallBack callback = new ThreadCallBack() {

			@Override
			public void onCallbackFromThread(int taskId,
					ResponseBean<?> responseBean) {
				if (responseBean != null && responseBean.getError() == 0) {
					if (taskId == 37) {
						mDetailPhoto.setIs_zan(1);
						mDetailPhoto.setGood_num(mDetailPhoto.getGood_num() + 1);
						mTvZan.setText(String.valueOf(mDetailPhoto
								.getGood_num()));
						setZanView((TextView) view, TYPE_ZAN);
						SharePreferenceUtil.updatePhotoItemById(
								PoseDetailActivity.this, mDetailPhoto.getId(),
								mDetailPhoto);
					} else if (taskId == 38) {
						mDetailPhoto.setIs_zan(0);
						mDetailPhoto.setGood_num(mDetailPhoto.getGood_num() - 1);
						mTvZan.setText(String.valueOf(mDetailPhoto
								.getGood_num()));
						setZanView((TextView) view, TYPE_UNZAN);
						SharePreferenceUtil.updatePhotoItemById(
								PoseDetailActivity.this, mDetailPhoto.getId(),
								mDetailPhoto);
					}
				}else {
					ToastHelper.getInstance(getApplicationContext()).toast(R.string.net_err);
				}
			}
		};

		ThreadManager.exeTaskWithoutCtx(callback, taskId, params);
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

	/**
	 * Writes the current photo to preferences and returns it with the original index as RESULT_OK,
	 * so the caller can replace the entry at that position.
	 */
	private void whenActivityFinished() {
		SharePreferenceUtil.updatePhotoItemById(getApplicationContext(),
				mDetailPhoto.getId(), mDetailPhoto);
		Intent intent = new Intent();
		intent.putExtra("index", index);
		intent.putExtra("photo", mDetailPhoto);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The first back press closes the comment bar and restores the camera bar. Only a press
		// with the camera bar on screen finishes. Without the photo extra nothing was bound, and
		// back just closes the screen.
		if (mDetailPhoto == null) {
			finish();
		} else if (mBottomViewCamera.isShown()) {
			whenActivityFinished();
		} else {
			mBottomViewComment.setVisibility(View.GONE);
			mBottomViewCamera.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the request parameters for each task id and sends them with this activity as
	 * callback; ids not listed here are ignored.
	 */
	private void getDataFromServer(int taskId) {
		switch (taskId) {
		case 51:
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Photo"));
			params.add(new BasicNameValuePair("a", "info"));
			params.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			params.add(new BasicNameValuePair("uid", mDetailPhoto.getUid()));
			params.add(new BasicNameValuePair("myuid", AppData.UID));
			ThreadManager.exeTask(this, taskId, params);
			break;
		case 16:
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Collect"));
			params.add(new BasicNameValuePair("uid", AppData.UID));
			params.add(new BasicNameValuePair("pid", String.valueOf(mDetailPhoto
					.getId())));
			params.add(new BasicNameValuePair("a", "addCollect"));
			ThreadManager.exeTask(this, taskId, params);
			break;
		case 17:
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Collect"));
			params.add(new BasicNameValuePair("uid", AppData.UID));
			params.add(new BasicNameValuePair("pid", String.valueOf(mDetailPhoto
					.getId())));
			params.add(new BasicNameValuePair("a", "cancelCollect"));
			ThreadManager.exeTask(this, taskId, params);
			break;
		case 33:
		case 34:
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Comment"));
			params.add(new BasicNameValuePair("a", "info"));
			params.add(new BasicNameValuePair("pid", String.valueOf(mDetailPhoto
					.getId())));
			// Tasks 33 and 34 share these parameters; only cid and direction differ between the
			// first page and later pages.
			params.add(new BasicNameValuePair("cid", cid));
			params.add(new BasicNameValuePair("direction", String
					.valueOf(direction)));
			params.add(new BasicNameValuePair("length",
					String.valueOf(REQUEST_LEN)));
			params.add(new BasicNameValuePair("uid", mDetailPhoto.getUid()));
			ThreadManager.exeTask(this, taskId, params);
			break;
		case 11:
			String commentContent = mEtInputComment.getText().toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("pid", String.valueOf(mDetailPhoto
					.getId())));
			params.add(new BasicNameValuePair("uid", mDetailPhoto.getUid()));
			params.add(new BasicNameValuePair("myuid", AppData.UID));
			params.add(new BasicNameValuePair("content", commentContent));

			// The comment text is read again from the input here, so it is whatever the field
			// holds when onClick called this.
			ThreadManager.exeTask(this, taskId, params);
			// Recorded when the request is sent; a failed send clears the text so it can be sent
			// again.
			AppData.LAST_COMMENT = commentContent;
			AppData.LAST_COMMENT_TIME = System.currentTimeMillis();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		switch (taskId) {
		case 51:
			// A failed details request keeps what the intent copy showed.
			if (responseBean != null && responseBean.getError() == 0) {
				Photo photo = (Photo) responseBean.getData();
				setPhotoInfo(photo);
			}
			break;
		case 11:
			// Re-enabled first, so the button comes back whether the send worked or failed.
			mBtnAddCmt.setEnabled(true);
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Message2> newComments = (ArrayList<Message2>) responseBean
						.getData();
				if (newComments != null && newComments.size() > 0) {
					// 新评论放在最前
					mCommentAdapter.addDataAhead(newComments);
					mCommentAdapter.notifyDataSetChanged();
					BaseUtil.hideSoftKeyboard(this);
					// The count grows by one per successful send, not by the size of the returned
					// list.
					mDetailPhoto.setComment_num(mDetailPhoto.getComment_num() + 1);
					mTvCmt.setText(String.valueOf(mDetailPhoto.getComment_num()));
				}
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.comment_ok);
				mEtInputComment.setText(null);
			} else {
				// Clearing the stored text lets the user resend the same comment at once, without
				// the 60 s guard blocking it.
				AppData.LAST_COMMENT = null;
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.comment_err);
			}
			break;
		case 33:
		case 34:
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Message2> commentList = (ArrayList<Message2>) responseBean
						.getData();
				if (commentList != null && commentList.size() != 0) {
					mCommentAdapter.addData(commentList);
					mCommentAdapter.notifyDataSetChanged();
					// Example: a page of 10 sets mHasMore for the next pull; a page of 4, or an
					// empty page, shows the list's end right away.
					if (commentList.size() < REQUEST_LEN) {
						mCommentListView.setLoadMoreEmpty();
					} else {
						mHasMore = true;
					}
				} else {
					mCommentListView.setLoadMoreEmpty();
				}
			}
			// 加载更多结束后收起底部加载状态
			if (taskId == 34) {
				// Only task 34 comes from a pull at the bottom, so only it has a loading footer to
				// stop.
				mCommentListView.stopLoadMore();
			}
			break;
		case 16:
			if (responseBean != null && responseBean.getError() == 0) {
				// On success the favourite count and flag change together. On failure the label is
				// put back to the state before the tap.
				mDetailPhoto.setCollect_num(mDetailPhoto.getCollect_num() + 1);
				mDetailPhoto.setIs_collect(1);
				mTvFavor.setText(R.string.state_favored);
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.collect_success);
			} else {
				// The label is reset to "not favoured", matching the unchanged is_collect flag.
				mTvFavor.setText(R.string.state_favor);
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.net_err);
			}
			break;
		case 17:
			if (responseBean != null && responseBean.getError() == 0) {
				mDetailPhoto.setCollect_num(mDetailPhoto.getCollect_num() - 1);
				mDetailPhoto.setIs_collect(0);
				mTvFavor.setText(R.string.state_favor);
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.collect_cancel);
			} else {
				// The cancel failed, so the label goes back to "favoured".
				mTvFavor.setText(R.string.state_favored);
				ToastHelper.getInstance(getApplicationContext()).toast(
						R.string.net_err);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping any list row closes the comment input, brings back the camera bar and hides the
		// keyboard.
		if (mBottomViewComment.getVisibility() == View.VISIBLE) {
			mBottomViewComment.setVisibility(View.GONE);
		}
		if (mBottomViewCamera.getVisibility() == View.GONE) {
			mBottomViewCamera.setVisibility(View.VISIBLE);
		}
		BaseUtil.hideSoftKeyboard(this);
	}

	@Override
	public void finish() {
		super.finish();
		// The exit slides out at the bottom, matching the slide-in set in onCreate; every finish
		// call, including the one in whenActivityFinished, gets it.
		this.overridePendingTransition(0, R.anim.slide_bottom_out);
	}

	/**
	 * 更新点赞view
	 */
	private void setZanView(TextView zan, int type_zan) {
		Drawable drawable;
		Resources res = getResources();
		if (type_zan == TYPE_ZAN) {
			drawable = res.getDrawable(R.drawable.zan_press);
		} else {
			drawable = res.getDrawable(R.drawable.zan_normal);
		}
		// setCompoundDrawables draws with the drawable's current bounds, so they are set to its
		// minimum size first; without them the icon would not show.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		zan.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 双击事件监听器
	 */
	private class DoubleTapOnTouchListener implements View.OnTouchListener {

		/**
		 * The detector only reacts to double taps, which run through the same zan branch of
		 * onClick as a tap on the like count.
		 */
		GestureDetector detector = new GestureDetector(PoseDetailActivity.this,
				new GestureDetector.SimpleOnGestureListener() {
					// 双击的第二下Touch down时触发
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (!BaseUtil.isLogin()) {
							DialogUtil.showLoginDialog(PoseDetailActivity.this);
						} else {
							// The animation plays only when liking; a double tap on an already
							// liked photo removes the like without it.
							if (mDetailPhoto.getIs_zan() != 1) {
								praiseAnimate.playPraiseAnimation(PoseDetailActivity.this);
							}
							onClick(mTvZan);
						}
						return true;
					}
				});

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned, so touches it does not consume still reach the
			// photo's click listener.
			return detector.onTouchEvent(event);
		}
	}

	@Override
	public void onRefresh() {
		// 下拉刷新已关闭
	}

	@Override
	public void onLoadMore() {
		// Waits 300 ms on the main thread, then either requests the next page after the last
		// loaded comment or shows that nothing is left.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mHasMore) {
					mHasMore = false;
					ArrayList<Message2> comments = mCommentAdapter.getData();
					if (comments != null && comments.size() > 0) {
						// The last loaded comment's id is the anchor; if the adapter is empty, cid
						// keeps its previous value.
						cid = comments.get(comments.size() - 1).getId();
					}
					direction = 0;
					getDataFromServer(34);
				} else {
					mCommentListView.setLoadMoreEmpty();
				}
			}
		}, 300L);
	}
}
