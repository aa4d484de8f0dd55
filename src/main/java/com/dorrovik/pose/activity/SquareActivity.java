/*
 * Placeholder pose-square screen that sets its layout and requests one page of square photos (task
 * 48) on creation. The paging values are fields, and the callback receives the response but takes
 * no action on it.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 姿势广场Activity
 */
public class SquareActivity extends Activity implements ThreadCallBack{

	/**
	 * Paging values sent with the request: start pid 0, 12 items, direction 0.
	 */
	private int pid=0;
	private int length=12;
	private int direction=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square);
		getDataFromServer(48);
	}
	/**
	 * 请求参数：
	 * length:要多少条数据
	 * pid:广场大图的pid
	 * direction：加载方向
	 * @param taskId
	 */
	private void getDataFromServer(int taskId) {
		List<BasicNameValuePair> params=null;
		switch(taskId){
		//获取广场页面列表方法
		case 48:
			params  = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("g", "Api"));
			params.add(new BasicNameValuePair("m", "Photo"));
			params.add(new BasicNameValuePair("a", "newPhoto&length=5&pid=0&direction=0"));
			params.add(new BasicNameValuePair("pid",pid+""));
			params.add(new BasicNameValuePair("length",length+""));
			params.add(new BasicNameValuePair("direction",direction+""));
			// 用户uid
			params.add(new BasicNameValuePair("uid", AppData.UID));
			break;
		}
		ThreadManager.exeTask(this, taskId, params);
	}
	@Override
	public void onCallbackFromThread(int taskId, ResponseBean<?> responseBean) {
		switch(taskId){
		case 48:
			// The task 48 response is received here without any handling.
			break;
		}
	}



}
