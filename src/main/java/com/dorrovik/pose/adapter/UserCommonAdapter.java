/*
 * Shows a list of users, each with a name, a head picture and a follow/unfollow button. Tapping a
 * row opens HomePageActivity with the user's id, name, picture and vip flag as extras. Tapping the
 * button while logged in flips the user's isfollowed field at once and redraws. It then sends an
 * addFollowed or cancelFollowed request through ThreadManager, tagged with action code 20 or 21. A
 * null or failed response puts the field back and redraws, while success only shows a toast.
 * setHideFollowStatus hides the button instead.
 */
package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.ToastHelper;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 用户列表信息
 */
public class UserCommonAdapter extends BaseAdapter 
{
	private Activity mActivity;
	private ArrayList<User> mUserList;
	private FinalBitmap fb = null;
	private boolean mHideFollowStatus = false;
	
	/**
	 * Compared against User.getIsfollowed(); any value other than 1 is shown and handled as not
	 * followed.
	 */
	public static final int STATUS_UNFOLLOWED = 0;
	public static final int STATUS_FOLLOWED = 1;
	
	private static class ViewHolder
	{
		private TextView name;
		private ImageView head_pic;
		private Button option;
	}
	
	public UserCommonAdapter(Activity context, ArrayList<User> listData) 
	{
		this.mActivity = context;
		this.mUserList = listData;
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.image_empty);
		fb.configLoadfailImage(R.drawable.image_empty);
	}
	
	/**
	 * 是否隐藏关注状态
	 */
	public void setHideFollowStatus(boolean value) {
		mHideFollowStatus = value;
	}
	
	public void setData(ArrayList<User> listData) {
		mUserList = listData;
	}
	
	public ArrayList<User> getData() {
		return mUserList;
	}
	
	/**
	 * Appends to the current list, or adopts the given one when none is set; passing null while a
	 * list exists makes addAll throw.
	 */
	public void addData(ArrayList<User> listData)
	{
		if(mUserList == null)
			mUserList = listData;
		else
			mUserList.addAll(listData);
	}

	@Override
	public int getCount() {
		return mUserList != null ? mUserList.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mUserList != null ? mUserList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Read before the view is set up so both click listeners capture this row's User.
		final User user = mUserList.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.user_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.head_pic = (ImageView) convertView.findViewById(R.id.head_pic);
			holder.option = (Button) convertView.findViewById(R.id.option);
			convertView.setTag(holder);
		}
		
		// Set on every bind so a recycled row opens the user it now shows, not the one it showed
		// before.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(mActivity, HomePageActivity.class); // 跳转到用户主页
				intent.putExtra("uid", user.getId());
				intent.putExtra("name", user.getName());
				intent.putExtra("head_pic", user.getHead_pic());
				intent.putExtra("account_vip", user.getVip());
				mActivity.startActivity(intent);
			}
		});
		
		holder = (ViewHolder) convertView.getTag();
		holder.name.setText(user.getName());
		fb.display(holder.head_pic, user.getHead_pic());
		if(mHideFollowStatus)
		{
			// INVISIBLE, unlike GONE, keeps the button's space in the row layout.
			holder.option.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(STATUS_FOLLOWED == user.getIsfollowed()) {
				holder.option.setText(R.string.unfollow);
			} else {
				holder.option.setText(R.string.follow);
			}
			holder.option.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Without a login nothing changes and the login dialog is shown instead.
					if(!BaseUtil.isLogin()) {
						// 提示用户登录
						DialogUtil.showLoginDialog(mActivity);
						return;
					}
					
					if(STATUS_FOLLOWED == user.getIsfollowed()) 
					{
						// 取消关注
						onFollowChanged(21, user.getId(), v);
						// The model changes as soon as the request is queued, before any reply, so
						// the row shows the new state at once; the callback undoes it on failure.
						user.setIsfollowed(STATUS_UNFOLLOWED);
					} 
					else
					{
						// 关注
						onFollowChanged(20, user.getId(), v);
						user.setIsfollowed(STATUS_FOLLOWED);
					}
					
					notifyDataSetChanged();
				}
				
				private void onFollowChanged(final int action, final String userId, View view) 
				{
					ArrayList<BasicNameValuePair> params_list = new ArrayList<BasicNameValuePair>();
					// 20 follows using the plural key fids and 21 unfollows using fid; any other
					// action would send only the shared g, m and uid keys.
					if(action == 20) // 关注
					{
						params_list.add(new BasicNameValuePair("a", "addFollowed"));
						params_list.add(new BasicNameValuePair("fids", userId));
					} 
					else if(action == 21) // 取消关注
					{
						params_list.add(new BasicNameValuePair("a", "cancelFollowed"));
						params_list.add(new BasicNameValuePair("fid", userId));
					}
					params_list.add(new BasicNameValuePair("g", "Api"));
					params_list.add(new BasicNameValuePair("m", "Follow"));
					params_list.add(new BasicNameValuePair("uid", AppData.UID));
					
					// action is passed along with the callback, whose taskId checks compare
					// against the same 20 and 21 codes to tell a follow from an unfollow.
					ThreadManager.exeTaskWithoutCtx(new ThreadCallBack()
					{
						@Override
						public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) 
						{
							// A null bean or any nonzero error counts as failure.
							if(responseBean != null && responseBean.getError() == 0)
							{	
								// 服务端返回成功
								if(taskId == 20)
								{
									ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.follow_success);
								}
								else if(taskId == 21)
								{
									ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.unfollow_success);
								}
							}
							else
							{
								// 服务端返回错误，恢复原来的关注状态
								ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.net_err);
								// Example: a failed follow (20) sets the user back to 0,
								// unfollowed; a failed unfollow (21) sets it back to 1, followed.
								if(taskId == 20)
								{
									user.setIsfollowed(STATUS_UNFOLLOWED);
								}
								else if(taskId == 21)
								{
									user.setIsfollowed(STATUS_FOLLOWED);
								}
								notifyDataSetChanged();
							}
						}
					},action,params_list);
				}
			});
		}
		return convertView;
	}
}
