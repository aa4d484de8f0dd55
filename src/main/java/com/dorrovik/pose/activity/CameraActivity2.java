/*
 * Runs a camera screen that overlays a half-transparent pose image on the live preview; the user
 * picks the pose from a horizontal strip and then shoots or picks a gallery picture. At start it
 * requests the tag list (task 42) and recommended poses (task 8) through ThreadManager, and
 * choosing the favourite tag requests task 18. Each reply comes back to onCallbackFromThread under
 * the same task id, which fills mPhotoList, mFavorList or mPoseTagList and redraws the strip or
 * tag bar. Selecting a tag sets mTagId and mCurTabIndex before the request, and onItemClick later
 * uses mCurTabIndex to pick which list a tapped position indexes.
 */
package com.dorrovik.pose.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.PoseAdapter;
import com.dorrovik.pose.adapter.PoseCateAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.fragment.ExtendedCameraFragment;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.PoseTag;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.ActionBar;
import com.dorrovik.pose.widget.HListView;
import com.dorrovik.pose.widget.LinearLayoutForListView;
import com.dorrovik.pose.widget.RatioLayout;
import com.dorrovik.pose.widget.TouchImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own listener for clicks, strip item taps, tag bar selection and background task
 * results, so every handler reads and writes the same fields.
 */
public class CameraActivity2 extends FragmentActivity implements View.OnClickListener,ThreadCallBack,AdapterView.OnItemClickListener,View.OnLongClickListener,ActionBar.OnItemSelectedListener{

	private static final long serialVersionUID = 1L;


	private HListView mImageListView;
	private PoseAdapter mPhotoAdapter;
	private ArrayList<Photo> mPhotoList;
	private ImageView mIvShowPics;
	/**
	 * These views are looked up only inside showGuide on the first run of a version; hideIntroduce
	 * uses them, and it is reached only by clicking these same views, which only get a listener in
	 * that case.
	 */
	private View mIntroLayout1,mIntroLayout2,mIntroTip,mIntroArrow,mIntroConfirm;
	private RatioLayout mPoseRegion;
	private TouchImageView mTouchPose;//大图可点击
	private ActionBar mTagBar;
	private LinearLayoutForListView mTagListView;
	private PoseCateAdapter mPoseCateAdapter;
	private ArrayList<PoseTag> mPoseTagList;
	private ArrayList<Photo> mFavorList;
	
	/**
	 * Read from the "cate_id" extra (default 0); sent as "gender" for task 8 and as "oid" for task
	 * 42, and handed to both adapters.
	 */
	private int mCateGender=0;
	/**
	 * Reset to 0 for the recommend and favourite tags; any other tag copies its tag_id here before
	 * task 8 is re-requested with it as "tagid".
	 */
	private int mTagId=0;
	/**
	 * Optional pose passed in by the caller; when present it is always placed at index 0 of the
	 * recommended list.
	 */
	private Photo mDetailPhoto;
	/** 当前使用的相机Fragment */
	private ExtendedCameraFragment mCurrentCameraFragment = null;

	/** 调用前置摄像头的Fragment */
	private ExtendedCameraFragment mFfcCameraFragment = null;

	/** 调用后置摄像头的Fragment */
	private ExtendedCameraFragment mStdCameraFragment = null;

	/** 相机拍照按钮 */
	private ImageView mIvCamera = null;
	
	/** 前后摄像头切换按钮 */
	private ImageView mIvSwitch = null;
	
	/** 闪光灯切换按钮 */
	private ImageView mIvFlash = null;

	private FinalBitmap fb = null;

	/**
	 * Starts from AppData.isUseFFC, decides which camera fragment onCreate builds, and is flipped
	 * by the switch button.
	 */
	private boolean mIsFront = AppData.isUseFFC;

	/**
	 * Id of the last pose tapped in the recommend tab; it stays 0 until such a tap and is passed
	 * on with a gallery picture.
	 */
	private long original_pid = 0;

	/**
	 * Drawable resource names indexed by flash mode, resolved at run time in onFlashModeChanged.
	 */
	String[] flash_icons = null;

	/**
	 * Labels for the two synthetic tags (ids -1 and -2) that onCallbackFromThread puts ahead of
	 * the server's tags.
	 */
	public final String RECOMMEND;
	public final String FAVOR;

	public CameraActivity2() {
		RECOMMEND = "\u63a8\u8350";
		FAVOR = "\u6536\u85cf";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera2);
		// checkSdcard may call finish(), which does not stop onCreate, so the isFinishing check
		// skips the rest of the setup.
		checkSdcard();
		if (isFinishing()) {
			return;
		}
		
	    // fb must exist before any task result reaches setView, which uses it to draw the pose
	    // image.
	    initFinalBitmap();

		getDataFromIntent();
		initViews();
		showGuide();
		
		getDataFromServer(8);
		getDataFromServer(42);

		// Only the fragment for the current facing is built here; the other one is created lazily
		// the first time the user switches.
		if (mIsFront) {
			// Front Facing Camera
			mFfcCameraFragment = ExtendedCameraFragment.newInstance(true);
			mCurrentCameraFragment = mFfcCameraFragment;
		} else {
			// Standard Camera
			mStdCameraFragment = ExtendedCameraFragment.newInstance(false);
			mCurrentCameraFragment = mStdCameraFragment;
		}

		// Setup the fragment manager to include the desired camera fragment
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mCurrentCameraFragment).commit();

		PushAgent.getInstance(this).onAppStart();
	}


	

	/**
	 * Holds the task id of the last list requested, 8 for recommended or 18 for favourites;
	 * onItemClick branches on it.
	 */
	private int mCurTabIndex=8;
	private void getDataFromIntent() {
		Intent intent = getIntent();
		mDetailPhoto = (Photo) intent.getSerializableExtra("detailPhoto");
		mCateGender = intent.getIntExtra("cate_id", 0);
	}


	void checkSdcard() {
		if (!BaseUtil.isMounted()) {
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.sdcard_not_exist);
			finish();
		}
	}

	private void initViews() {
		
	
		/** 相机拍照按钮 */
		mIvCamera = (ImageView) findViewById(R.id.camera_btn);
		mIvCamera.setOnClickListener(this);

		mIvFlash = (ImageView) findViewById(R.id.switch_flash);
		mIvFlash.setOnClickListener(this);
		
		// Loaded once so onFlashModeChanged can turn a mode index into a drawable name.
		flash_icons = getResources().getStringArray(R.array.flash_icons);
		
		/** 前后摄像头切换按钮 */
		mIvSwitch = (ImageView) findViewById(R.id.switch_camera);
		mIvSwitch.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		
		mPoseRegion = (RatioLayout) findViewById(R.id.pose_region);
		
		mTouchPose = (TouchImageView) findViewById(R.id.big_pose);
		// Every ACTION_UP on the pose image toggles its size through resizeBigPose.
		mTouchPose.setOnTouchListener(new DoubleTapOnTouchListener());
		
		// Alpha 125 on the 0 to 255 scale leaves the pose about half transparent, so the preview
		// shows through it.
		mTouchPose.setAlpha(125);
		mTouchPose.setParentSize(mPoseRegion.getTop(), mPoseRegion.getBottom());
		
		mIvShowPics = (ImageView) findViewById(R.id.btn_show_pictures);
		mIvShowPics.setOnClickListener(this);
		
		mImageListView = (HListView) findViewById(R.id.listview_recommend);
		mImageListView.setOnItemClickListener(this);
		// The adapter starts with null data; setView relies on that null to spot the first list
		// ever loaded.
		mPhotoAdapter = new PoseAdapter(this, null);
		mImageListView.setAdapter(mPhotoAdapter);
		
		mTagBar = (ActionBar) findViewById(R.id.tagbar);
		mTagBar.setOnItemSelectedListener(this);
		mTagListView = (LinearLayoutForListView) findViewById(R.id.tagbar_list);
	}
	
	private void initFinalBitmap() {
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
	}




	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}



	

	/**
	 * Puts the first photo in the big pose view only when the adapter held no data before, i.e. on
	 * the first list loaded; later lists only refresh the strip. Example: a first reply of 10
	 * photos shows the URL of item 0 with "/big.jpg" appended and stores that same string as the
	 * view's tag for later comparison.
	 */
	private void setView(int type, ArrayList<Photo> list) {
		if (mPhotoAdapter != null) {
			
			//默认选定第一个
			if(mPhotoAdapter.getData()==null&&list!=null&&list.size()>0) {
				fb.display(mTouchPose, list.get(0).getPic_url()+"/big.jpg");
				mTouchPose.setTag(list.get(0).getPic_url()+"/big.jpg");
				mTouchPose.setVisibility(View.VISIBLE);
			}
			mPhotoAdapter.setData(list,mCateGender,mTagId);
		} 

	}

	/**
	 * The first call builds the adapter from mPoseTagList; later calls push the new list and
	 * mCateGender into it. The bar is then reset to position 0, the recommend tag.
	 */
	private void setViewTag() {
		if (mPoseCateAdapter == null) {
			mPoseCateAdapter = new PoseCateAdapter(this, mPoseTagList);
		} else {
			mPoseCateAdapter.setData(mPoseTagList,mCateGender);
		}
		mTagListView.setAdapter(mPoseCateAdapter);

		mTagBar.setCurrentPosition(0);
	}

	public long getOriginalPid() {
		return original_pid;
	}

	/**
	 * Called with false right after a shot is requested, so the shutter button cannot fire again
	 * until something calls this with true.
	 */
	public void enablePhotoTaking(boolean flag) {
		mIvCamera.setClickable(flag);
	}

	
	/**
	 * mode indexes flash_icons, so a mode outside the array throws; getIdentifier resolves the
	 * stored name against this package and returns 0 if no resource matches. The button is made
	 * visible first, since it may have been hidden.
	 */
	public void onFlashModeChanged(int mode) {
		if (mIvFlash.getVisibility() != View.VISIBLE) {
			mIvFlash.setVisibility(View.VISIBLE);
		}
		int drawable_id = getResources().getIdentifier(flash_icons[mode], null, getApplicationContext().getPackageName());
		mIvFlash.setImageResource(drawable_id);
	}
	
	
	
	
	/**
	 * 接口实现 ---- OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.switch_flash://切换闪光灯模式
			if (mCurrentCameraFragment != null) {
				mCurrentCameraFragment.switchFlash();
			}
			break;
		case R.id.switch_camera:
			//切换摄像头
			MobclickAgent.onEvent(this, EventConstants.EID_SWITCH_CAMERA);//友盟自定义事件统计
			// The flag is flipped first, so the branch below acts on the new facing; flash is
			// shown only for the rear camera.
			mIsFront = !mIsFront;
			if (!mIsFront) {//后置摄像头
				if (mStdCameraFragment == null) {
					mStdCameraFragment = ExtendedCameraFragment.newInstance(false);
				}
				mIvFlash.setVisibility(View.VISIBLE);//显示闪光灯开关
				mCurrentCameraFragment = mStdCameraFragment;
			} else {//前置摄像头
				if (mFfcCameraFragment == null) {
					mFfcCameraFragment = ExtendedCameraFragment.newInstance(true);
				}
				mIvFlash.setVisibility(View.INVISIBLE);//隐藏闪光灯开关
				mCurrentCameraFragment = mFfcCameraFragment;

			}
			// commitAllowingStateLoss lets the swap go through even after the activity state has
			// been saved, where commit() would throw.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mCurrentCameraFragment).commitAllowingStateLoss();
			break;
		case R.id.camera_btn:
			Map<String, String> map_value = new HashMap<String, String>();
			map_value.put(EventConstants.EKEY_TYPE, EventConstants.EKEY_TYPE_CAMERA);
			MobclickAgent.onEventValue(this, EventConstants.EID_TAKE_PIC, map_value,1);//友盟自定义参数事件统计
			
			if (mCurrentCameraFragment != null) {
				mCurrentCameraFragment.takePicture();
				enablePhotoTaking(false);
			}
			break;
		case R.id.big_pose:
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mTouchPose.setLayoutParams(params);
			break;
		case R.id.intro_arrow:
		case R.id.intro_tip:
		case R.id.intro_confirm:
			hideIntroduce();
			break;
		case R.id.btn_show_pictures://显示图片
			getPicturesFromGallery();
			break;
		default:
			break;
		}
	}



	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.big_pose:
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mTouchPose.setLayoutParams(params);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Request code 3 is the one onActivityResult routes to handleGetPicFromAlbum.
	 */
	private void getPicturesFromGallery(){
		Intent intent = new Intent(Intent.ACTION_PICK,   android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		// Launching the Intent
		try {
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			ToastHelper.getInstance(getApplicationContext()).toast(R.string.album_not_found);
			e.printStackTrace();
		}
	}

	/**
	 * mCurTabIndex is set before the request so later strip taps index mPhotoList.
	 */
	private void setClickRecPose() {
		MobclickAgent.onEvent(this, EventConstants.EID_REC_POSE);
		mCurTabIndex = 8;
		getDataFromServer(8);
		if (mPhotoAdapter != null) {
			mPhotoAdapter.setRequestId(9);
		}
		
	}
	
	/**
	 * Sets mCurTabIndex to 18 so strip taps index mFavorList, tells the adapter its request id,
	 * then loads the favourites.
	 */
	private void setClickCollect() {
		MobclickAgent.onEvent(this, EventConstants.EID_REC_COLLECT_POSE);
		mCurTabIndex = 18;
		
		if (mPhotoAdapter != null) {
			mPhotoAdapter.setRequestId(19);

		}
		getDataFromServer(18);
	}


	//获取数据
	private void getDataFromServer(int taskId) {
		// Builds the request parameters for a task id and runs it in the background; the reply
		// arrives in onCallbackFromThread with the same id. Task 8 asks for the first 10 poses
		// (offset 0) for the current gender and tag, 18 for the first 10 favourites, and 42 for
		// the tags of mCateGender; any other id sends nothing.
		switch (taskId) {
		case 8:
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("g", "Api"));
			pairs.add(new BasicNameValuePair("m", "Recommend"));
			pairs.add(new BasicNameValuePair("a", "getPoseList"));
			pairs.add(new BasicNameValuePair("gender", String.valueOf(mCateGender)));
			pairs.add(new BasicNameValuePair("tagid", String.valueOf(mTagId)));
			pairs.add(new BasicNameValuePair("offset", "0"));
			pairs.add(new BasicNameValuePair("length", "10"));

			pairs.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskId, pairs);
			break;
		case 18:
			List<BasicNameValuePair> collectPairs = new ArrayList<BasicNameValuePair>();

			collectPairs.add(new BasicNameValuePair("g", "Api"));
			collectPairs.add(new BasicNameValuePair("m", "Collect"));
			collectPairs.add(new BasicNameValuePair("a", "getMyCollect"));
			
			collectPairs.add(new BasicNameValuePair("cid", "0"));
			collectPairs.add(new BasicNameValuePair("direction", "0"));
			collectPairs.add(new BasicNameValuePair("length", String.valueOf(10)));
			collectPairs.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskId, collectPairs);
			break;
		case 42:
			List<BasicNameValuePair> tagPairs = new ArrayList<BasicNameValuePair>();
			tagPairs.add(new BasicNameValuePair("g", "Api"));
			tagPairs.add(new BasicNameValuePair("m", "Photo"));
			tagPairs.add(new BasicNameValuePair("a", "objecttag"));
			tagPairs.add(new BasicNameValuePair("oid", String.valueOf(mCateGender)));

			tagPairs.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskId, tagPairs);
			break;
		default:
			break;
		}
	}
	
	

	@SuppressWarnings("unchecked")
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		// A null response or a non-zero error counts as failure; only task 8 has a fallback, to
		// locally cached data.
		switch (taskId) {
		case 8:
			if (responseBean != null && responseBean.getError() == 0) {
				ArrayList<Photo> tmpList = (ArrayList<Photo>) responseBean
						.getData();

				if (mPhotoList == null) {
					mPhotoList = new ArrayList<Photo>();
				} else {
					mPhotoList.clear();
				}
				
				// addAll at index 1 inserts the server list after the caller's pose; with 10
				// results the strip holds 11 items, the detail pose first. Without a detail pose
				// the response list itself becomes mPhotoList.
				if (mDetailPhoto != null) {
					mPhotoList.add(mDetailPhoto);
					mPhotoList.addAll(1, tmpList);
				} else {
					mPhotoList = tmpList;
				}

				setView(taskId, mPhotoList);
			} else {
				loadLocalData(8);//加载本地数据
			}
			break;
		case 18:
			// Both fields end up pointing to the same response list; on failure they keep their
			// previous contents.
			if (responseBean != null && responseBean.getError() == 0) {
				mFavorList = (ArrayList<Photo>) responseBean
						.getData();
				mPhotoList = (ArrayList<Photo>) responseBean.getData();

				setView(taskId, mPhotoList);	
			}
			break;
		case 42:
			if (responseBean != null && responseBean.getError() == 0) {
				// Rebuilt on every reply: the recommend tag always comes first, the favourite tag
				// only for a logged-in user, then the server's tags. A logged-in user with 3
				// server tags sees 5 entries, positions 0 and 1 synthetic.
				mPoseTagList = new ArrayList<PoseTag>();
				PoseTag tag1 = new PoseTag();
				tag1.setTag_id(-1);
				tag1.setTag_name(RECOMMEND);
				mPoseTagList.add(tag1);
				if (BaseUtil.isLogin()) {
					PoseTag tag2 = new PoseTag();
					tag2.setTag_id(-2);
					tag2.setTag_name(FAVOR);
					mPoseTagList.add(tag2);
				}
				ArrayList<PoseTag> tmpTagList = (ArrayList<PoseTag>) responseBean
						.getData();
				if (tmpTagList!=null&&tmpTagList.size()>0) {
					mPoseTagList.addAll(tmpTagList);
				}
				setViewTag();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalData(int type) {
		// Each case first writes the adapter's current list to preferences as JSON, then reads a
		// cached JSON list back and shows it; parse errors are caught and printed, leaving the
		// view as it was.
		String json = null;
		ArrayList<Photo> tmpList = null;
		Gson gson = MyApplication.getGson();
		// The anonymous TypeToken subclass keeps the generic type ArrayList<Photo> at run time so
		// Gson can build a typed list despite erasure.
		Type typeOfObj = new TypeToken<ArrayList<Photo>>() {
		}.getType();
		switch (type) {
		case 8:
			// 保存数据
			if (mPhotoAdapter != null && mPhotoAdapter.getData() != null) {
				json = gson.toJson(mPhotoAdapter.getData());
				SharePreferenceUtil.saveStringData(
						getApplicationContext(),
						"myFavor",
						json);
			}
			
			// 加载数据
			json = SharePreferenceUtil.getStringData(
					this,
					"myRecommendPose", null);
			try {
				 tmpList = gson.fromJson(json, typeOfObj);
				// Same ordering as the network path: the caller's pose at index 0, cached poses
				// after it.
				if (mDetailPhoto!=null) {
					mPhotoList = new ArrayList<Photo>();
					mPhotoList.add(mDetailPhoto);
					mPhotoList.addAll(1,tmpList);
				}else{
					mPhotoList= tmpList;
				}
				
				setView(type, mPhotoList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		case 18:
			// 保存数据
			if (mPhotoAdapter != null && mPhotoAdapter.getData() != null) {
				json = gson.toJson(mPhotoAdapter.getData());
				SharePreferenceUtil.saveStringData(
						getApplicationContext(),
						"myRecommendPose",
						json);
			}

			// 加载数据
			json = SharePreferenceUtil.getStringData(
					this,
					"myFavor", null);
			try {
				mFavorList = gson.fromJson(json, typeOfObj);
				setView(type, mFavorList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tapping the item already shown hides the pose image; tapping any other item shows it. The
	 * two are matched by comparing the view's tag with the item URL plus "/big.jpg", so tapping
	 * one item twice shows it and then hides it. Only the recommend tab updates original_pid.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//如果推荐点开则在此实现
		if (mCurTabIndex == 8) {
			if (mTouchPose.isShown()) {
				if (mTouchPose.getTag()!=null) {
					if(mTouchPose.getTag().equals(mPhotoList.get(position).getPic_url()+"/big.jpg")){
						mTouchPose.setVisibility(View.GONE);
						return;
					}
				}
			}
				original_pid = mPhotoList.get(position)
						.getId();
				fb.display(mTouchPose, mPhotoList.get(position).getPic_url()+"/big.jpg");
				mTouchPose.setTag(mPhotoList.get(position).getPic_url()+"/big.jpg");
				mTouchPose.setVisibility(View.VISIBLE);
				mTouchPose.setAlpha(125);

		} else if(mCurTabIndex == 18){

			if (mTouchPose.isShown() ) {
				if (mTouchPose.getTag()!=null) {
					if(mFavorList!=null&&
							mFavorList.get(position)!=null)
						if(mTouchPose.getTag().toString().equals(mFavorList.get(position).getPic_url()+"/big.jpg")){
						
						mTouchPose.setVisibility(View.GONE);
						return;
					}
				}
			}
		
			// Unlike the recommend branch, the favourite list and its item are null-checked before
			// use.
			if (mFavorList!=null&&
					mFavorList.get(position)!=null)
			{
				fb.display(mTouchPose, mFavorList.get(position).getPic_url()+"/big.jpg");
				mTouchPose.setTag(mFavorList.get(position).getPic_url()+"/big.jpg");
				mTouchPose.setVisibility(View.VISIBLE);
				mTouchPose.setAlpha(125);
			}
		
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent_data) {
		  // Only request code 3 is handled; the result code is not checked, and a cancelled pick
		  // arrives with null data.
		  switch (requestCode) {
		  case 3:
			  handleGetPicFromAlbum(intent_data);
			  break;
		  default:
			  break;
		  }
		}

	/**
	 * Turns the picked content URI into a file path by querying its DATA column, then opens
	 * ImageProcessActivity with that path and the chosen pose id. Null data, a null cursor or an
	 * empty path ends the method without starting anything.
	 */
	private  void  handleGetPicFromAlbum(Intent intent_data){

		if (intent_data != null) {
			Uri imgUri = intent_data.getData();

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(imgUri, proj, null,  
					null, null);  

			if (null == actualimagecursor) {
				return;
			}
			// 获取图片的绝对路径
			int actual_image_column_index = actualimagecursor.getColumnIndex(  
					MediaStore.Images.Media.DATA);  
			// A provider without the DATA column or without the row gives no path.
			if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
				return;
			}
			String img_path = actualimagecursor  
					.getString(actual_image_column_index);  
			if (!TextUtils.isEmpty(img_path)) {
				Intent intent = new Intent(this, ImageProcessActivity.class);
				intent.putExtra(ImageProcessActivity.IMAGE_PATH, img_path);
				intent.putExtra("original_pid", original_pid);
				startActivity(intent);
			}

		}
	
	}
	
	/**
	 * Toggles the pose between a small square and full size, based on its width at the moment of
	 * the call. Example: with SCREEN_WIDTH 1080, a width above 540 shrinks it to 270 by 270,
	 * centred vertically; otherwise it is set to match its parent.
	 */
	void resizeBigPose(){
		if (mTouchPose.getWidth()>AppData.SCREEN_WIDTH/2) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppData.SCREEN_WIDTH/4, AppData.SCREEN_WIDTH/4);
			params.width = AppData.SCREEN_WIDTH/4;
			params.height = AppData.SCREEN_WIDTH/4;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			mTouchPose.setLayoutParams(params);
			
		}else{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mTouchPose.setLayoutParams(params);
		}

	}



	/**
	 * Acts only on ACTION_UP, but returns true for every event, so the image view consumes all its
	 * touches.
	 */
	private class DoubleTapOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
			case MotionEvent.ACTION_UP: 
				resizeBigPose();
				break;
				default:
			}
			return true;
		}
		GestureDetector detector =new GestureDetector(CameraActivity2.this
				, new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(300, 300);
				mTouchPose.setLayoutParams(params);

				return true;
			}
		});
	}

	/**
	 * 提示
	 */
	private void showGuide() {
		// Shows the intro once per app version: the stored code defaults to -1, so the first run
		// of any version differs and triggers it. The new code is saved before the views are
		// shown, so the guide will not return even if it is never dismissed.
		int curVersionCode = BaseUtil.getVersionCode(getApplicationContext());
		int lastversionCode = SharePreferenceUtil.getIntData(
				getApplicationContext(),
				"lastVersionCode_big_pose",
				-1);
		if (curVersionCode != lastversionCode) {
			// 如果是第一次使用当前版本
			SharePreferenceUtil.saveIntData(
					getApplicationContext(),
					"lastVersionCode_big_pose",
					curVersionCode);
			mIntroLayout1 = findViewById(R.id.intro_layout_1);
			mIntroLayout1.setOnClickListener(this);
			mIntroLayout1.setVisibility(View.VISIBLE);

			mIntroLayout2 = findViewById(R.id.intro_layout_2);
			mIntroLayout2.setOnClickListener(this);
			mIntroLayout2.setVisibility(View.VISIBLE);

			mIntroTip = findViewById(R.id.intro_tip);
			mIntroTip.setOnClickListener(this);
			mIntroTip.setVisibility(View.VISIBLE);

			mIntroArrow = findViewById(R.id.intro_arrow);
			mIntroArrow.setOnClickListener(this);
			mIntroArrow.setVisibility(View.VISIBLE);

			mIntroConfirm = findViewById(R.id.intro_confirm);
			mIntroConfirm.setOnClickListener(this);
			mIntroConfirm.setVisibility(View.VISIBLE);

			// 设置Arrow的位置
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIntroArrow
					.getLayoutParams();
			// Integer division runs left to right: with SCREEN_WIDTH 1080 it gives 1080/4=270,
			// then 810, then 405 pixels.
			layoutParams.leftMargin = AppData.SCREEN_WIDTH / 4 * 3 / 2;
		}
	}
	
	/**
	 * 隐藏指导文字和Arrow
	 */
	private void hideIntroduce() {
		// Safe to call only after showGuide found these views, which the click wiring guarantees.
		mIntroLayout1.setVisibility(View.GONE);
		mIntroLayout2.setVisibility(View.GONE);
		mIntroTip.setVisibility(View.GONE);
		mIntroArrow.setVisibility(View.GONE);
		mIntroConfirm.setVisibility(View.GONE);
	}

	/**
	 * Maps the chosen tag to a request: id -1 reloads recommended poses unfiltered, -2 loads
	 * favourites, and any other id, say 5, reloads recommended poses with tagid=5. Nothing happens
	 * before the tag list has arrived.
	 */
	@Override
	public void onSelected(int position) {
		if (mPoseTagList!=null) {
			if (mPoseTagList.get(position).getTag_id()==-1) {
				mTagId = 0;
				setClickRecPose();
				
			}else if (mPoseTagList.get(position).getTag_id()==-2) {
				mTagId = 0;
				setClickCollect();
			}
			else{
				mTagId = mPoseTagList.get(position).getTag_id();
				setClickRecPose();
			}
		}
	}
	
	/**
	 * Selecting the already selected tag again does nothing.
	 */
	@Override
	public void onReClick(int position) {
	}
}
