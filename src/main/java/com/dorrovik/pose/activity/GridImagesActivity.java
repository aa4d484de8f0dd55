/*
 * Shows the signed-in user's own photos or saved favorites in a paged grid, chosen by the
 * "grid_type" extra. onCreate shows the list cached in shared preferences, then asks the server
 * for the first page. onCallbackFromThread replaces or extends mPhotoListData from each reply and
 * hands it to MyPhotoAdapter through setAdapterViews. Stopping a scroll near the end asks for the
 * next page, using the last item's id (photos) or cid (favorites) as the cursor, and hasMorePhotos
 * gates it. A long press reveals a cell's delete icon, which removes the photo or favorite on the
 * server and then from the list; a tap opens the whole list in PosePagerActivity.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/*
 * Task ids: 25/26 my photos (first page / next page), 18/19 my favors
 * (first page / next page), 31 cancel collect, 32 delete photo.
 */
public class GridImagesActivity extends Activity implements ThreadCallBack,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	public static final int MY_PHOTOS = 0;
	public static final int MY_FAVORS = 1;
	/**
	 * Page size sent as "length"; a reply of exactly 15 items is taken to mean more may follow.
	 */
	public final static int REQUEST_LEN = 15;
	private GridView mGridView;
	private static final long serialVersionUID = 1L;
	private TextView mTvNoPhotos;// 没有照片
	private View mLoginNone;
	private ArrayList<Photo> mPhotoListData;
	private FinalBitmap fb = null;
	/**
	 * Cursor for the favorites next page: the cid of the last item received, starting at "0".
	 */
	private String mCid = "0";// 我的收藏
	/**
	 * Cursor for the photos next page: the id of the last item received, as text, starting at "0".
	 */
	private String mPid = "0";// 个人相册
	/**
	 * Starts true, so the first scroll stop near the end may ask for a next page even before any
	 * full page has arrived.
	 */
	private boolean hasMorePhotos = true;
	private MyPhotoAdapter mAdapter = null;
	private int mGridType = MY_PHOTOS; // 0 myphoto

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grid_images);
		fb = FinalBitmap.create(GridImagesActivity.this);
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
		// A missing "grid_type" extra falls back to MY_PHOTOS.
		mGridType = getIntent().getIntExtra("grid_type", MY_PHOTOS);
		initViews();
		
		// Only first-page task ids are chosen here (25 for photos, 18 for favors); next pages are
		// asked for from onScrollStateChanged.
		int xmlType = 25;
		if (mGridType == MY_PHOTOS) // my photos
		{
			xmlType = 25;
		} else {
			xmlType = 18;
		}
		// The cache is shown at once and then replaced when the server reply arrives, so the grid
		// is not blank while the request runs.
		if(BaseUtil.isLogin())
		{
			loadLocalData(xmlType);
			getDataFromServer(xmlType);
		}else
		{
			mLoginNone.setVisibility(View.VISIBLE);
		}
		

	}

	/**
	 * 加载界面
	 */
	private void initViews() {
		
		TextView title = (TextView)findViewById(R.id.title);
		if (mGridType == MY_PHOTOS) // my photos
		{
			title.setText(R.string.title_my_photos);
		} else {
			title.setText(R.string.title_my_favors);
		}
		title.setVisibility(View.VISIBLE);
		
		findViewById(R.id.title_icon).setVisibility(View.GONE);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		mTvNoPhotos = (TextView) findViewById(R.id.tv_no_photos);
		// mPhotoListData is still null at this point; the adapter treats a null list as zero items
		// until setData supplies one.
		mAdapter = new MyPhotoAdapter(getApplicationContext(), mPhotoListData);
		mGridView = (GridView) findViewById(R.id.gv_photos);
		mGridView.setOnScrollListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mAdapter);
		
		mLoginNone = findViewById(R.id.ll_login_none);
		findViewById(R.id.btn_login).setOnClickListener(this);
		
	}

	/**
	 * 获取数据
	 */
	private void getDataFromServer(int taskType) {
		// Both cases send the current cursor with direction "0" and length "15"; first and next
		// pages differ only in the task id, so the reply handler knows whether to replace or
		// append.
		List<BasicNameValuePair> parameters = null;
		switch (taskType) {
		case 25:
		case 26:
			parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("g", "Api"));
			parameters.add(new BasicNameValuePair("m", "Photo"));
			parameters.add(new BasicNameValuePair("a", "userPhoto"));
			parameters.add(new BasicNameValuePair("pid", mPid));
			parameters.add(new BasicNameValuePair("direction", "0"));
			parameters.add(new BasicNameValuePair("length", REQUEST_LEN + ""));
			parameters.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskType, parameters);
			break;
		case 18:
		case 19:
			parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("g", "Api"));
			parameters.add(new BasicNameValuePair("m", "Collect"));
			parameters.add(new BasicNameValuePair("a", "getMyCollect"));
			parameters.add(new BasicNameValuePair("cid", mCid));// cid
			parameters.add(new BasicNameValuePair("direction", "0"));
			parameters.add(new BasicNameValuePair("length", REQUEST_LEN + ""));
			parameters.add(new BasicNameValuePair("uid", AppData.UID));
			ThreadManager.exeTask(this, taskType, parameters);
			break;

		default:
			break;
		}
	}

	/**
	 * 取消收藏或删除照片
	 */
	private void getDataFromServer(int taskType, int pos) {
		// pos is the adapter position of the tapped cell; it is sent with the photo id so the
		// reply can name the row to remove.
		List<BasicNameValuePair> parameters = null;
		switch (taskType) {
		case 31:
			parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("g", "Api"));
			parameters.add(new BasicNameValuePair("m", "Collect"));
			parameters.add(new BasicNameValuePair("a", "cancelCollect"));
			parameters.add(new BasicNameValuePair("uid", AppData.UID));
			parameters.add(new BasicNameValuePair("pid", mPhotoListData.get(pos).getId()+""));
			parameters.add(new BasicNameValuePair("position", pos+""));
			ThreadManager.exeTask(this, taskType, parameters);
			break;
		case 32:
			parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("g", "Api"));
			parameters.add(new BasicNameValuePair("m", "Photo"));
			parameters.add(new BasicNameValuePair("a", "delete"));
			parameters.add(new BasicNameValuePair("uid", AppData.UID));
			parameters.add(new BasicNameValuePair("pid", String.valueOf(mPhotoListData.get(pos).getId()))); 
			parameters.add(new BasicNameValuePair("position", String.valueOf(pos)));
			ThreadManager.exeTask(this, taskType, parameters);			
			break;
		default:
			break;
		}
	}

	/**
	 * Runs once per request started through ThreadManager.exeTask, with the same task id, and
	 * updates the list, cursors and hasMorePhotos for that task.
	 */
	@Override
	public void onCallbackFromThread(int taskType,
			ResponseBean<?> responseBean) {
		switch (taskType) {
		case 25:
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Photo> tmpPhotolist = (ArrayList<Photo>) responseBean
						.getData();
				// The first page replaces the cached list, an empty one too.
				mPhotoListData = tmpPhotolist;
				// For a page whose last photo has id 420, mPid becomes "420" and is sent as pid on
				// the next request; a short page leaves hasMorePhotos as it was.
				if (tmpPhotolist != null && tmpPhotolist.size() > 0) {
					mPid = tmpPhotolist.get(tmpPhotolist.size() - 1).getId()
							+ "";
					if (tmpPhotolist.size() == REQUEST_LEN) {
						hasMorePhotos = true;
					}
				}
				// This also runs for an empty page, so the empty hint shows.
				setAdapterViews(mPhotoListData);
			} else {
				// On failure the cache is shown instead, unless no one is signed in (LOGIN_NONE).
				if(!AppData.LOGIN_NONE.equals(AppData.UID))
				{
					loadLocalData(25);
				}
			}
			break;
		case 26:
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Photo> tmpPhotolist = (ArrayList<Photo>) responseBean
						.getData();
				// An empty or null next page adds nothing and leaves the cursor unchanged, but the
				// adapter is still refreshed.
				if (tmpPhotolist != null && tmpPhotolist.size() > 0) {
					mPid = tmpPhotolist.get(tmpPhotolist.size() - 1).getId()
							+ "";
					if (mPhotoListData != null) {
						mPhotoListData.addAll(tmpPhotolist);
					} else {
						mPhotoListData = tmpPhotolist;
					}
					if (tmpPhotolist.size() == REQUEST_LEN) {
						hasMorePhotos = true;
					}
				}
				setAdapterViews(mPhotoListData);
			} else {
				// A failed next page lets a later scroll ask for it again.
				hasMorePhotos = true;
			}
			break;
		case 18:
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Photo> tmpPhotolist = (ArrayList<Photo>) responseBean
						.getData();
				mPhotoListData = tmpPhotolist;
				if (tmpPhotolist != null && tmpPhotolist.size() > 0) {
					// Favorites page by cid rather than by photo id, so the cursor takes the last
					// item's cid.
					mCid = tmpPhotolist.get(tmpPhotolist.size() - 1).getCid();
					if (tmpPhotolist.size() == REQUEST_LEN) {
						hasMorePhotos = true;
					}
				}
				setAdapterViews(mPhotoListData);
			} else {
				if(!AppData.LOGIN_NONE.equals(AppData.UID))
				{
					loadLocalData(18);
				}
			}
			break;
		case 19:
			if (responseBean != null && responseBean.getError() == 0) {
				@SuppressWarnings("unchecked")
				ArrayList<Photo> tmpPhotolist = (ArrayList<Photo>) responseBean
						.getData();
				if (tmpPhotolist != null && tmpPhotolist.size() > 0) {
					mCid = tmpPhotolist.get(tmpPhotolist.size() - 1).getCid();
					if (mPhotoListData != null) {
						mPhotoListData.addAll(tmpPhotolist);
					} else {
						mPhotoListData = tmpPhotolist;
					}
					if (tmpPhotolist.size() == REQUEST_LEN) {
						hasMorePhotos = true;
					}
				}
				setAdapterViews(mPhotoListData);
			} else {
				// A failed next page lets a later scroll ask for it again.
				hasMorePhotos = true;
			}
			break;
		case 31:
			if (responseBean != null && responseBean.getError() == 0) {
				Photo photo = (Photo) responseBean.getData();
				// The reply echoes the position and id. The row is removed only if that index
				// still exists and holds the same photo id, so a list that changed since the
				// request does not lose the wrong item.
				if (photo.getPosition() < mPhotoListData.size()
						&& mPhotoListData.get(photo.getPosition()).getId() == photo
						.getId()) {
					mPhotoListData.remove(photo.getPosition());
					mAdapter.notifyDataSetChanged();
				}
			}else
			{
				// A reply carrying an error code shows the server's message; a null reply shows
				// the generic network error text.
				if(responseBean!=null&&responseBean.getError()!=0)
				{
					Toast.makeText(getApplicationContext(), responseBean.getMsg(), Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.net_err), Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 32:
			if (responseBean != null && responseBean.getError() == 0) {
				Photo photo = (Photo) responseBean.getData();
				// Same position and id check as for task 31.
				if (photo.getPosition() < mPhotoListData.size()
						&& mPhotoListData.get(photo.getPosition()).getId() == photo
						.getId()) {
					mPhotoListData.remove(photo.getPosition());
					mAdapter.notifyDataSetChanged();
				}
			}else
			{
				if(responseBean!=null&&responseBean.getError()!=0)
				{
					Toast.makeText(getApplicationContext(), responseBean.getMsg(), Toast.LENGTH_LONG).show();
				}else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.net_err), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Worked case: with 30 cells, count - 1 - 3 is 26, so a stop with the last visible cell at
		// index 26 or later starts the request.
		int lastPostition = view.getLastVisiblePosition();
		int count = view.getCount();
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Next-page loading starts when the grid stops scrolling with the last visible cell
			// within 3 of the end. hasMorePhotos is cleared at once, so further stops send no new
			// request until a full page or a failed request re-arms it.
			if (lastPostition >= (count - 1 - 3) && hasMorePhotos) {
				int xmlType = 26;
				// MY_FAVORS uses task 19; any other grid type uses 26.
				if (mGridType == MY_FAVORS) // myfavor
				{
					xmlType = 19;
				} else // myphoto
				{
					xmlType = 26;
				}
				getDataFromServer(xmlType);
				hasMorePhotos = false;
			}
			break;

		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Toggles the delete icon of the pressed cell only; getView hides it again whenever the
		// cell is rebound, so the icon does not survive scrolling.
		if (view.findViewById(R.id.delete).isShown()) {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
		}

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's list is an ArrayList, which is why the Serializable cast holds; position
		// indexes the same list in the pager.
		List<Photo> list = mAdapter.getList();
		Intent intent = new Intent(this, PosePagerActivity.class);
		intent.putExtra("photos", (Serializable) list);
		intent.putExtra("position", position);
		startActivity(intent);

	}

	/**
	 * 加载本地缓存的照片列表
	 */
	@SuppressWarnings("unchecked")
	private void loadLocalData(int type) {
		Gson mGson = MyApplication.getGson();
		String json = null;
		ArrayList<Photo> photoList = null;
		// TypeToken keeps the ArrayList<Photo> element type so Gson builds Photo objects, not
		// maps.
		Type typeOfObj = new TypeToken<ArrayList<Photo>>() {
		}.getType();
		// Only 18 and 25 read a cache key; any other type leaves json null, which Gson turns into
		// a null list, shown as the empty hint.
		if (type == 18) {
			json = SharePreferenceUtil.getStringData(
					getApplicationContext(), "myFavor", null);
		} else if (type == 25) {
			json = SharePreferenceUtil.getStringData(
					getApplicationContext(), "myPhoto", null);
		}
		// Malformed cached JSON is logged and treated like a missing cache, leaving photoList
		// null.
		try {
			photoList = mGson.fromJson(json, typeOfObj);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		mPhotoListData = photoList;
		setAdapterViews(photoList);
	}

	private void setAdapterViews(ArrayList<Photo> list) {
		if (mAdapter != null) {
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			// getCount returns 0 for a null list too, so both null and empty data show the hint,
			// worded for photos or favors by grid type.
			if (mAdapter.getCount() == 0) {
				int id = R.string.fragmentmy_no_photo;
				mTvNoPhotos.setVisibility(View.VISIBLE);
				if (mGridType == MY_FAVORS)
					id = R.string.fragmentmy_no_favor;
				mTvNoPhotos.setText(id);
			} else {
				mTvNoPhotos.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_login:
			Intent intent = new Intent(this,LoginActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 适配器
	 */
	public class MyPhotoAdapter extends BaseAdapter {
		/**
		 * The adapter holds its own FinalBitmap, built from the application context passed in,
		 * separate from the activity's fb.
		 */
		private Context context;
		/**
		 * Shares the same list object as mPhotoListData after setData, so removals there show
		 * after notifyDataSetChanged.
		 */
		private ArrayList<Photo> photoList;
		private FinalBitmap fb = null;

		public MyPhotoAdapter(Context context, ArrayList<Photo> photoList) {
			this.context = context;
			this.photoList = photoList;
			fb = FinalBitmap.create(context);
			fb.configLoadingImage(R.drawable.image_empty);
			fb.configLoadfailImage(R.drawable.image_empty);
		}

		public void setData(ArrayList<Photo> photoList) {
			this.photoList = photoList;
		}

		public List<Photo> getList() {
			return photoList;
		}

		@Override
		public int getCount() {
			return photoList != null ? photoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return photoList != null ? photoList.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MyViewHolder holder;
			if (convertView == null) {
				holder = new MyViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_list_item, null);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				holder.delete = (ImageView) convertView
						.findViewById(R.id.delete);
				
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			// The image URL is the photo's pic_url followed by "/middle.jpg".
			fb.display(holder.photo, photoList.get(position).getPic_url() + "/"
					+ "middle.jpg");
			// Recycled cells are reset to a hidden delete icon and get a fresh listener bound to
			// this position.
			holder.delete.setVisibility(View.GONE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int taskType = 32;
					// In the favorites grid the icon cancels the favorite (31); in the photos grid
					// it deletes the photo (32).
					if (mGridType == MY_FAVORS) {
						taskType = 31;
					}
					getDataFromServer(taskType, position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached on each cell through setTag so a recycled view skips the findViewById lookups.
	 */
	private static class MyViewHolder {
		private ImageView photo;
		private ImageView delete;
	}




}
