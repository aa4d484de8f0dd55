/*
 * Shows one photo taken from PosePagerActivity by its position, with author, caption, tag,
 * favorite and praise state and a paged comment list, and handles commenting, replying,
 * favoriting, praising by button or double tap, sharing, and opening the author page or the
 * camera. onCreateView inflates the view once, runs initViews, fills the views through
 * setPhotoInfo and then requests photo info (task 51) and the first comment page (task 33). Every
 * request goes out through ThreadManager with an integer task id, and onCallbackFromThread
 * switches on that same id to update mDetailPhoto and the views. The praise tasks 37 and 38 report
 * to their own anonymous callback instead. The paging state (mCid, mDirection and mHasMore) is
 * shared by onLoadMore and the handlers for tasks 33 and 34.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.CameraActivity2;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.activity.LikeListActivity;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.adapter.CommentAdapter;
import com.dorrovik.pose.adapter.PraisedAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Comment;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.ShareManager;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.StringUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.FixedAvatarListView;
import com.dorrovik.pose.widget.PraiseAnimate;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PoseDetailFragment extends Fragment implements View.OnClickListener,
		ThreadCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to setZanView to choose the pressed or the normal heart drawable.
	 */
	public static final int TYPE_UNZAN = 0;
	public static final int TYPE_ZAN = 1;

	/**
	 * mFragmentView is kept after the first onCreateView, so views are inflated and the first
	 * requests are sent only once per fragment instance.
	 */
	private View mFragmentView, mVipLogo;
	private TextView mTvTag, mTvCmt, mTvZan, mTvFavor, mBtnAddCmt;
	private ImageView mIvHeadPic, mIvPhoto;
	private EditText mEtInputComment;
	private XListView mCommentListView;
	private CommentAdapter mCommentAdapter;
	private View mBottomViewComment, mBottomViewCamera, mBottomViewCameraRight,
			mTakePhoto;
	private TextView mTvUserName, mTvContent;
	private ArrayList<Message2> mCommentListData;
	private PosePagerActivity mActivity;
	private FinalBitmap fb = null;
	private Photo mDetailPhoto = null;
	private int position = -1;// index of the photo in the activity
	/**
	 * Set true only when a comment page returns at least REQUEST_LEN items. onLoadMore resets it
	 * to false before it asks for the next page.
	 */
	private boolean mHasMore = false;
	/**
	 * Id of the last loaded comment, sent as "cid". It is empty for the first page.
	 */
	private String mCid = "";
	/**
	 * Page size sent as "length". A page shorter than this ends paging.
	 */
	public static final int REQUEST_LEN = 10;
	/**
	 * Sent as "direction". It is 1 for the first page, and onLoadMore sets it to 0 for every later
	 * page.
	 */
	private int mDirection = 1;
	/**
	 * Comment being replied to, set by onItemClick. Null means a plain comment. When it is set,
	 * task 11 adds the reply_uid, reply_uname and reply_head_pic params.
	 */
	private Comment mCurrentComment = null;
	/**
	 * Used only to delay load-more requests by 300 ms.
	 */
	private Handler mHandler = new Handler();
	private int mTopPadding = 0;
	private PraiseAnimate mPraiseAnimate;
	private FixedAvatarListView mAvatorListView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to PosePagerActivity. Any other
		// activity throws ClassCastException here.
		mActivity = (PosePagerActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The creator must supply a "position" argument. With no arguments bundle, getArguments()
		// returns null and this line throws.
		position = getArguments().getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 复用已创建的视图，先从原父布局移除
		if (mFragmentView != null) {
			// A view that still has a parent cannot be returned again, because the framework would
			// add it to a second parent and throw IllegalStateException.
			ViewParent vp = mFragmentView.getParent();
			if (vp != null && vp instanceof ViewGroup) {
				((ViewGroup) vp).removeView(mFragmentView);
			}
		} else {
			// attachToRoot is false because the framework attaches the returned view itself.
			mFragmentView = inflater.inflate(R.layout.fragment_pose_detail,
					container, false);
			// Order matters: initViews sets mDetailPhoto and every view, and setPhotoInfo and both
			// requests read them. Local data is shown first, and task 51 then refreshes it.
			initViews();
			setPhotoInfo(mDetailPhoto);
			getDataFromServer(51);
			getDataFromServer(33);
		}
		return mFragmentView;
	}

	private void initViews() {
		// The bitmap loader and the padding are taken from the activity, so every page of the
		// pager uses the same ones.
		fb = mActivity.getFinalBitmap();
		mTopPadding = mActivity.getTopPadding();
		// Every request and every view update in this fragment reads the photo id and its state
		// from this object.
		mDetailPhoto = mActivity.getPhotoByPosition(position);
		mIvHeadPic = (ImageView) mFragmentView.findViewById(R.id.head_pic);
		mIvHeadPic.setOnClickListener(this);
		mTvUserName = (TextView) mFragmentView.findViewById(R.id.username);
		mTvUserName.setOnClickListener(this);
		mVipLogo = mFragmentView.findViewById(R.id.account_v);
		mTakePhoto = mFragmentView.findViewById(R.id.bottom_center);
		mTakePhoto.setOnClickListener(this);
		mCommentListView = (XListView) mFragmentView
				.findViewById(R.id.list_comment);
		mCommentListView.setOnItemClickListener(this);
		// Paging happens only through the footer. Pull-to-refresh is off, which is why onRefresh
		// is empty.
		mCommentListView.setPullLoadEnable(true);
		mCommentListView.setPullRefreshEnable(false);
		mCommentListView.setXListViewListener(this);
		mCommentListView.setOnItemClickListener(this);
		mCommentAdapter = new CommentAdapter(mActivity, mCommentListView,
				mCommentListData);
		// The photo and its action row are a list header, so they scroll with the comments.
		// Because the header sits ahead of the comments, onItemClick shifts its positions.
		View contentView = LayoutInflater.from(mActivity).inflate(
				R.layout.photo_detail_header, null);
		mIvPhoto = (ImageView) contentView.findViewById(R.id.photo);
		mIvPhoto.setOnClickListener(this);
		// The photo has a click listener and also a touch listener, which feeds a GestureDetector
		// so that a double tap praises the photo.
		mIvPhoto.setOnTouchListener(new DoubleTapOnTouchListener());
		mTvContent = (TextView) contentView.findViewById(R.id.content);
		mTvTag = (TextView) contentView.findViewById(R.id.tag);
		mTvFavor = (TextView) contentView.findViewById(R.id.favor);
		mTvFavor.setOnClickListener(this);
		mTvCmt = (TextView) contentView.findViewById(R.id.comment);
		mTvCmt.setOnClickListener(this);
		mTvZan = (TextView) contentView.findViewById(R.id.zan);
		mTvZan.setOnClickListener(this);
		contentView.findViewById(R.id.more).setOnClickListener(this);
		mAvatorListView = (FixedAvatarListView) contentView
				.findViewById(R.id.ll_praise_list);
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		mCommentListView.addHeaderView(contentView);
		mCommentListView.setAdapter(mCommentAdapter);

		mBtnAddCmt = (TextView) mFragmentView.findViewById(R.id.btn_cmt);
		mBtnAddCmt.setOnClickListener(this);
		mEtInputComment = (EditText) mFragmentView
				.findViewById(R.id.et_input_cmt);
		mBottomViewCamera = mFragmentView.findViewById(R.id.bottom_bar_camera);
		mBottomViewComment = mFragmentView
				.findViewById(R.id.bottom_bar_comment);
		mBottomViewCameraRight = mFragmentView.findViewById(R.id.bottom_right);
		mBottomViewCameraRight.setOnClickListener(this);
		// Plays the praise animation over the photo and the zan counter on a double tap.
		mPraiseAnimate = new PraiseAnimate(mIvPhoto, mTvZan);
	}

	void setPhotoInfo(Photo photo) {
		// Merges the given photo into mDetailPhoto. Everything below reads only mDetailPhoto.
		mDetailPhoto.merge(photo);
		ImageLoad.getInstance().loadBitmap(MyApplication.getInstance(),
				mDetailPhoto.getHead_pic(), new ImageCallback(mIvHeadPic), 1,
				true);
		mTvUserName.setText(mDetailPhoto.getUsername());
		// The vip logo shows only when vip equals 1.
		if (mDetailPhoto.getVip() == 1) {
			mVipLogo.setVisibility(View.VISIBLE);
		} else {
			mVipLogo.setVisibility(View.GONE);
		}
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
		// When both the caption and the tag show, the caption gets no bottom padding so the tag
		// sits right under it. For example, with mTopPadding 10 the padding is (10,10,10,0) in
		// that case and (10,10,10,10) otherwise.
		if (mTvContent.getVisibility() == View.VISIBLE
				&& mTvTag.getVisibility() == View.VISIBLE) {
			mTvContent.setPadding(mTopPadding, mTopPadding, mTopPadding, 0);
		} else {
			mTvContent.setPadding(mTopPadding, mTopPadding, mTopPadding,
					mTopPadding);
		}
		if (mDetailPhoto.getIs_collect() == 1) {
			mTvFavor.setText(R.string.state_favored);
		} else {
			mTvFavor.setText(R.string.state_favor);
		}
		mTvCmt.setText(String.valueOf(mDetailPhoto.getComment_num()));
		mTvZan.setText(String.valueOf(mDetailPhoto.getGood_num()));
		// setZanView also rewrites the praise count and rebuilds the avatar row.
		if (mDetailPhoto.getIs_zan() == 1) {
			setZanView(TYPE_ZAN);
		} else {
			setZanView(TYPE_UNZAN);
		}
		// The key urlStr + "/big.jpg" must match the one the share button uses to read the bitmap
		// back from fb's memory cache.
		String urlStr = mDetailPhoto.getPic_url();
		if (!TextUtils.isEmpty(urlStr)) {
			// 大图采用fb加载
			fb.display(mIvPhoto, urlStr + "/big.jpg");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPraise:
			// Opens the praise list, with the photo id passed as the string extra "pid".
			Intent likeListIntent = new Intent(mActivity, LikeListActivity.class);
			likeListIntent.putExtra("pid",
					String.valueOf(mDetailPhoto.getId()));
			mActivity.startActivity(likeListIntent);
			break;
		case R.id.head_pic:
		case R.id.username:
			// 跳转到用户主页
			Intent intent = new Intent(mActivity, HomePageActivity.class);
			intent.putExtra("uid", mDetailPhoto.getUid());
			intent.putExtra("name", mDetailPhoto.getUsername());
			intent.putExtra("head_pic", mDetailPhoto.getHead_pic());
			intent.putExtra("account_vip", mDetailPhoto.getVip());
			startActivity(intent);
			break;
		case R.id.bottom_center:
			// The whole mDetailPhoto goes to the camera screen as the "detailPhoto" extra.
			Intent cameraIntent = new Intent(mActivity, CameraActivity2.class);
			cameraIntent.putExtra("detailPhoto", mDetailPhoto);
			startActivity(cameraIntent);
			break;

		// Swaps the camera bar for the comment bar. Clearing the hint and mCurrentComment makes
		// the next send a top-level comment, not a reply.
		case R.id.bottom_right:
		case R.id.comment:
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(mActivity);
			} else {
				mBottomViewComment.setVisibility(View.VISIBLE);
				mBottomViewCamera.setVisibility(View.GONE);
				mEtInputComment.setHint(null);
				mCurrentComment = null;
			}
			break;
		case R.id.btn_cmt:
			// Empty text is refused before the login check, so a user who is not logged in sees
			// the empty-input toast first.
			String content = mEtInputComment.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.input_empty);
				break;
			}

			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(mActivity);
			} else {
				long now = System.currentTimeMillis();
				// The same text is refused if sent within 60 * 1000 = 60000 ms of the last one.
				// The time is recorded when the request is sent; a failed post clears the text.
				long diffTime = now - AppData.LAST_COMMENT_TIME;
				// 60s之内评论相同内容
				if (diffTime < 60 * 1000 && AppData.LAST_COMMENT != null
						&& AppData.LAST_COMMENT.equals(content)) {
					ToastHelper.getInstance(MyApplication.getInstance()).toast(
							R.string.input_repeated);
				} else {
					getDataFromServer(11);
					// The send button stays disabled until the task 11 callback runs. That
					// callback enables it again whether the post succeeds or fails.
					mBtnAddCmt.setEnabled(false);
				}
			}
			break;
		case R.id.favor:
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(mActivity);
			} else {
				// Sends task 17 (cancel) when the photo is already collected and task 16 (add)
				// when it is not. The label changes only in the callback.
				if (mDetailPhoto.getIs_collect() == 1) {
					getDataFromServer(17);
				} else {
					getDataFromServer(16);
				}
			}
			break;
		case R.id.more:
			// The share dialog gets the big image only through the memory cache, under the same
			// key that setPhotoInfo loaded.
			Bitmap bigBitmap = fb.getBitmapFromMemoryCache(mDetailPhoto
					.getPic_url() + "/big.jpg");
			ShareManager shareManager = new ShareManager(mActivity, "", "", "",
					bigBitmap);
			shareManager.show();
			break;
		case R.id.zan:
			if (!BaseUtil.isLogin()) {
				DialogUtil.showLoginDialog(mActivity);
			} else {
				// The action value 37 or 38 is also the task id, so the callback can tell a praise
				// from a cancel.
				if (mDetailPhoto.getIs_zan() == 1) {
					// cancel
					onZanChanged(38,
							mDetailPhoto.getId(), v);
				} else {
					// zan
					onZanChanged(37, mDetailPhoto.getId(),
							v);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点赞和取消赞
	 * 
	 * @param action
	 * @param picId
	 * @param view
	 */
	public void onZanChanged(final int action, long picId, View view) {

		// Logs a praise event to the analytics service on each call, for praise and cancel alike.
		MobclickAgent.onEvent(mActivity, EventConstants.EID_BTN_ZAN);
		// g, m and a pick the server API. opt is "1" to praise and "2" to cancel, and any other
		// action sends no opt.
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("g", "Api"));
		nameValuePairs.add(new BasicNameValuePair("m", "Photo"));
		nameValuePairs.add(new BasicNameValuePair("a", "optGood"));
		nameValuePairs.add(new BasicNameValuePair("uid", AppData.UID));
		nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(picId)));
		// 赞
		if (action == 37) {
			nameValuePairs.add(new BasicNameValuePair("opt", "1"));
		} else if (action == 38) {// 取消赞
			nameValuePairs.add(new BasicNameValuePair("opt", "2"));
		}
		// This request reports to its own callback, not to onCallbackFromThread, and it gets back
		// the action as taskId.
		ThreadManager.exeTaskWithoutCtx(new ThreadCallBack() {

			@Override
			public void onCallbackFromThread(int taskId,
					ResponseBean<?> responseBean) {
				// On success, the praise list is updated through BaseUtil, the heart and the
				// avatars are redrawn, and the photo is stored by id through SharePreferenceUtil.
				// On failure, only a network-error toast shows.
				if (responseBean != null && responseBean.getError() == 0) {
					if (taskId == 37) {
						// 点赞
						BaseUtil.updateZanListFromPhoto(mDetailPhoto, true);
						setZanView(TYPE_ZAN);
						SharePreferenceUtil.updatePhotoItemById(
								MyApplication.getInstance(),
								mDetailPhoto.getId(), mDetailPhoto);
					} else if (taskId == 38) {
						// 取消点赞
						BaseUtil.updateZanListFromPhoto(mDetailPhoto, false);
						setZanView(TYPE_UNZAN);
						SharePreferenceUtil.updatePhotoItemById(
								MyApplication.getInstance(),
								mDetailPhoto.getId(), mDetailPhoto);
					}
				} else {
					ToastHelper.getInstance(mActivity)
							.toast(R.string.net_err);
				}
			}
		}, action, nameValuePairs);
	}

	/**
	 * Returns true only while the camera bar shows. When the comment bar is open it returns false,
	 * and changeBottomView can close that bar.
	 */
	public boolean canFinish() {
		return mBottomViewCamera.getVisibility() == View.VISIBLE;
	}

	/**
	 * Reverses what the comment buttons and onItemClick do to the two bottom bars.
	 */
	public void changeBottomView() {
		mBottomViewComment.setVisibility(View.GONE);
		mBottomViewCamera.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the params for one task id and sends them with this fragment as the callback, so the
	 * answer reaches onCallbackFromThread under the same id. An unknown id sends nothing.
	 */
	private void getDataFromServer(int taskId) {
		switch (taskId) {
		case 11:
			String content = mEtInputComment.getText().toString();
			List<BasicNameValuePair> commentParams = new ArrayList<BasicNameValuePair>();
			commentParams.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			// "uid" is the photo owner's id, or the logged-in user's AppData.UID when the owner id
			// is empty. "myuid" is always the logged-in user.
			if (TextUtils.isEmpty(mDetailPhoto.getUid())) {
				commentParams.add(new BasicNameValuePair("uid", AppData.UID));
			} else {
				commentParams.add(new BasicNameValuePair("uid", mDetailPhoto
						.getUid()));
			}
			commentParams.add(new BasicNameValuePair("myuid", AppData.UID));
			commentParams.add(new BasicNameValuePair("content", content));
			// The reply fields are added only when a comment was picked in onItemClick.
			if (mCurrentComment != null) {
				commentParams.add(new BasicNameValuePair("reply_uid",
						mCurrentComment.getFrom_uid()));
				commentParams.add(new BasicNameValuePair("reply_uname",
						mCurrentComment.getFrom_username()));
				commentParams.add(new BasicNameValuePair("reply_head_pic",
						mCurrentComment.getFrom_head_pic()));
			}
			ThreadManager.exeTask4Fragment(this, taskId, commentParams);
			// The text and the time are recorded when the request is sent, before any answer, and
			// onClick reads them for the 60-second repeat check.
			AppData.LAST_COMMENT = content;
			AppData.LAST_COMMENT_TIME = System.currentTimeMillis();
			break;
		case 16:
			List<BasicNameValuePair> addCollectParams = new ArrayList<BasicNameValuePair>();
			addCollectParams.add(new BasicNameValuePair("g", "Api"));
			addCollectParams.add(new BasicNameValuePair("m", "Collect"));
			addCollectParams.add(new BasicNameValuePair("uid", AppData.UID));
			addCollectParams.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			addCollectParams.add(new BasicNameValuePair("a", "addCollect"));
			ThreadManager.exeTask4Fragment(this, taskId, addCollectParams);
			break;
		case 17:
			List<BasicNameValuePair> cancelCollectParams = new ArrayList<BasicNameValuePair>();
			cancelCollectParams.add(new BasicNameValuePair("g", "Api"));
			cancelCollectParams.add(new BasicNameValuePair("m", "Collect"));
			cancelCollectParams.add(new BasicNameValuePair("uid", AppData.UID));
			cancelCollectParams.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			cancelCollectParams.add(new BasicNameValuePair("a", "cancelCollect"));
			ThreadManager.exeTask4Fragment(this, taskId, cancelCollectParams);
			break;
		case 51:
			List<BasicNameValuePair> infoParams = new ArrayList<BasicNameValuePair>();
			infoParams.add(new BasicNameValuePair("g", "Api"));
			infoParams.add(new BasicNameValuePair("m", "Photo"));
			infoParams.add(new BasicNameValuePair("a", "info"));
			infoParams.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			if (TextUtils.isEmpty(mDetailPhoto.getUid())) {
				infoParams.add(new BasicNameValuePair("uid", AppData.UID));
			} else {
				infoParams.add(new BasicNameValuePair("uid", mDetailPhoto
						.getUid()));
			}
			infoParams.add(new BasicNameValuePair("myuid", AppData.UID));
			ThreadManager.exeTask4Fragment(this, taskId, infoParams);
			break;
		// Tasks 33 (first page) and 34 (later pages) send the same params. They differ only in the
		// cid and direction state and in how their callbacks end paging. The first call sends cid
		// "" and direction 1.
		case 33:
		case 34:
			List<BasicNameValuePair> commentPageParams = new ArrayList<BasicNameValuePair>();
			commentPageParams.add(new BasicNameValuePair("g", "Api"));
			commentPageParams.add(new BasicNameValuePair("m", "Comment"));
			commentPageParams.add(new BasicNameValuePair("a", "info"));
			commentPageParams.add(new BasicNameValuePair("pid", String
					.valueOf(mDetailPhoto.getId())));
			commentPageParams.add(new BasicNameValuePair("cid", mCid));
			commentPageParams.add(new BasicNameValuePair("direction", String
					.valueOf(mDirection)));
			commentPageParams.add(new BasicNameValuePair("length", String
					.valueOf(REQUEST_LEN)));
			if (TextUtils.isEmpty(mDetailPhoto.getUid())) {
				commentPageParams.add(new BasicNameValuePair("uid", AppData.UID));
			} else {
				commentPageParams.add(new BasicNameValuePair("uid", mDetailPhoto
						.getUid()));
			}
			ThreadManager.exeTask4Fragment(this, taskId, commentPageParams);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		switch (taskId) {
		case 51:
			// On failure or a null response the photo info is left unchanged and no message is
			// shown.
			if (responseBean != null && responseBean.getError() == 0) {
				Photo photo = (Photo) responseBean.getData();
				setPhotoInfo(photo);
			}
			break;
		case 11:
			// The send button is enabled again before the response is checked, so it comes back
			// even after a failure.
			mBtnAddCmt.setEnabled(true);
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Message2> list = (ArrayList<Message2>) responseBean
						.getData();
				if (list != null && list.size() > 0) {
					// The returned comments go to the adapter through addDataAhead. comment_num
					// then rises by exactly one for any non-empty list, for example from 4 to 5.
					mCommentAdapter.addDataAhead(list);
					mCommentAdapter.notifyDataSetChanged();
					BaseUtil.hideSoftKeyboard(mActivity);
					mDetailPhoto.setComment_num(mDetailPhoto.getComment_num() + 1);
					mTvCmt.setText(String.valueOf(mDetailPhoto.getComment_num()));
				}
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.comment_ok);
				// The input is cleared only on success. On failure the text stays, and
				// LAST_COMMENT is cleared so that the same text can be sent again at once.
				mEtInputComment.setText(null);
			} else {
				AppData.LAST_COMMENT = null;
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.comment_err);
			}
			break;
		case 16:
			if (responseBean != null && responseBean.getError() == 0) {
				// The count and the flag are updated locally, with no refetch. On failure the
				// label is set back to its state before the tap.
				mDetailPhoto.setCollect_num(mDetailPhoto.getCollect_num() + 1);
				mDetailPhoto.setIs_collect(1);
				mTvFavor.setText(R.string.state_favored);
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.collect_success);
			} else {
				mTvFavor.setText(R.string.state_favor);
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.net_err);
			}
			break;
		case 17:
			if (responseBean != null && responseBean.getError() == 0) {
				mDetailPhoto.setCollect_num(mDetailPhoto.getCollect_num() - 1);
				mDetailPhoto.setIs_collect(0);
				mTvFavor.setText(R.string.state_favor);
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.collect_cancel);
			} else {
				mTvFavor.setText(R.string.state_favored);
				ToastHelper.getInstance(MyApplication.getInstance()).toast(
						R.string.net_err);
			}
			break;
		case 33:
			// Examples: 10 items set mHasMore; 7 items, 0 items or a null list mark the footer
			// empty. An error response changes nothing, so the footer can still start a load.
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Message2> list = (ArrayList<Message2>) responseBean
						.getData();
				if (list != null && list.size() != 0) {
					mCommentAdapter.addData(list);
					mCommentAdapter.notifyDataSetChanged();
					if (list.size() < REQUEST_LEN) {
						mCommentListView.setLoadMoreEmpty();
					} else {
						mHasMore = true;
					}
				} else {
					mCommentListView.setLoadMoreEmpty();
				}
			}
			break;
		case 34:
			// Handled like task 33, except that stopLoadMore always runs at the end. That ends the
			// footer's loading state even after an error or a null response.
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Message2> list = (ArrayList<Message2>) responseBean
						.getData();
				if (list != null && list.size() > 0) {
					mCommentAdapter.addData(list);
					mCommentAdapter.notifyDataSetChanged();
					if (list.size() >= REQUEST_LEN) {
						mHasMore = true;
					} else {
						mCommentListView.setLoadMoreEmpty();
					}
				} else {
					mCommentListView.setLoadMoreEmpty();
				}

			}
			mCommentListView.stopLoadMore();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println("position = " + position);
		// The code treats list positions 0 and 1 as headers, so position 2 is adapter item 0.
		if ((position - 2) >= 0) {// 判断点击的是列表
			mCurrentComment = (Comment) mCommentAdapter.getItem(position - 2);
			if (mBottomViewComment.getVisibility() == View.GONE) {
				mBottomViewComment.setVisibility(View.VISIBLE);
			}
			if (mBottomViewCamera.getVisibility() == View.VISIBLE) {
				mBottomViewCamera.setVisibility(View.GONE);
			}
			// The hint names the comment's author. mCurrentComment stays set until a comment
			// button clears it, so the next send is a reply.
			String comment = "回复" + mCurrentComment.getFrom_username() + "：";
			mEtInputComment.setHint(comment);
			mEtInputComment.requestFocus();
			BaseUtil.toggleSoftInput(mActivity, mEtInputComment);

		}
	}

	/**
	 * The detector is built when this listener is constructed in initViews, which runs after
	 * onAttach has set mActivity. onDoubleTap always returns true.
	 */
	private class DoubleTapOnTouchListener implements View.OnTouchListener {
		GestureDetector detector = new GestureDetector(PoseDetailFragment.this.mActivity,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if (!BaseUtil.isLogin()) {
							DialogUtil.showLoginDialog(mActivity);
						} else {
							if (mDetailPhoto.getIs_zan() != 1) {
								// Only animate when the photo is not yet praised
								mPraiseAnimate.playPraiseAnimation(mActivity);
							}
							// This reuses the zan button logic, so a double tap on a photo that is
							// already praised cancels the praise, without the animation.
							onClick(mTvZan);
						}
						return true;
					}
				});

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only events the detector consumes are reported as handled.
			return detector.onTouchEvent(event);
		}

	}
	/**
	 * 更新点赞图标、点赞数和点赞头像列表
	 * 
	 * @param type_zan
	 */
	public void setZanView(int type_zan) {
		// getResources() throws when the fragment is not attached, and the praise callback can
		// arrive after the fragment has been detached.
		if (isAdded()) {
				Resources res = getResources();
				Drawable heartDrawable = null;
				if (type_zan == TYPE_ZAN) {
					heartDrawable = res.getDrawable(R.drawable.zan_press);
				} else {
					heartDrawable = res.getDrawable(R.drawable.zan_normal);
				}
				// setCompoundDrawables uses the bounds exactly as given, so they are set here from
				// the drawable's minimum size.
				heartDrawable.setBounds(0, 0,
						heartDrawable.getMinimumWidth(),
						heartDrawable.getMinimumHeight());
				mTvZan.setCompoundDrawables(heartDrawable, null, null, null);
				mTvZan.setText(String.valueOf(mDetailPhoto.getGood_num()));
				

				// The avatar row shows only for a non-empty praise list, and a new adapter is
				// built on every call.
				if (mDetailPhoto.getGood_list() != null && mDetailPhoto.getGood_list().size()>0) {
					// 设置头像
					List<User> iconList = mDetailPhoto.getGood_list();
					mAvatorListView.setVisibility(View.VISIBLE);
					mAvatorListView.setAdapter(new PraisedAdapter(iconList,
							mActivity));

				}
				else{
					mAvatorListView.setVisibility(View.GONE);	
				}
				// When the avatar row has a "more" view, that view is wired to onClick.
				if (mAvatorListView.hasMore()
						&& mAvatorListView.getMoreView() != null) {
					mAvatorListView.getMoreView().setOnClickListener(PoseDetailFragment.this);
				}
		}

	}
	/**
	 * Left empty because pull-to-refresh is turned off in initViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// After 300 ms, the cid becomes the id of the last loaded comment and direction becomes 0.
		// mHasMore is reset first, so a second load-more started before the answer finds false and
		// marks the footer empty.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mHasMore) {
					mHasMore = false;
					ArrayList<Message2> list = mCommentAdapter.getData();
					if (list != null && list.size() > 0) {
						mCid = list.get(list.size() - 1).getId();
					}
					mDirection = 0;
					getDataFromServer(34);
				} else {
					mCommentListView.setLoadMoreEmpty();
				}

			}
		}, 300);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics service counts the time the page is
		// visible.
		MobclickAgent.onPageStart("PoseDetailFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PoseDetailFragment");
	}

}
