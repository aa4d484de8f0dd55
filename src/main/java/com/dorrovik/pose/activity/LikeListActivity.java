/*
 * Lists the users who liked one photo, whose id comes from the "pid" extra. Request 45 is sent on
 * create and on each pull-to-refresh, and its reply replaces the whole list. There is no paging,
 * so load-more just marks the footer empty. The adapter is created on the first reply and reused
 * after that.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.UserCommonAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LikeListActivity extends Activity implements ThreadCallBack, View.OnClickListener, XListView.IXListViewListener {

    private static final long serialVersionUID = 1L;
    private XListView mListview;
    private ArrayList<User> mUserListData;
    private UserCommonAdapter mListAdapter;
    private String mPhotoId;
    private View mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Sent as-is as the pid parameter of every list request.
        mPhotoId = intent.getStringExtra("pid");

        setContentView(R.layout.activity_like_list);

        initView();
        getDataFromServer(45);

    }


    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        mListview = (XListView) findViewById(R.id.listview);
        mListview.setPullLoadEnable(true);
        mListview.setXListViewListener(this);
        mLoadingLayout = findViewById(R.id.loading_layout);
    }

    @Override
    public void onRefresh() {
        // Re-enables the footer, then refetches the full list.
        mListview.setPullLoadEnable(true);
        getDataFromServer(45);
    }

    @Override
    public void onLoadMore() {
        // The list arrives whole, so there is never a further page.
        mListview.setLoadMoreEmpty();
    }

    /**
     * 从服务器取得数据
     */
    private void getDataFromServer(int what) {
        switch (what) {
            case 45:
                List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
                list.add(new BasicNameValuePair("g", "Api"));
                list.add(new BasicNameValuePair("m", "Photo"));
                list.add(new BasicNameValuePair("a", "goodList"));
                list.add(new BasicNameValuePair("pid", mPhotoId));
                list.add(new BasicNameValuePair("uid", AppData.UID));
                ThreadManager.exeTask(this, what, list);
                break;
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCallbackFromThread(int eventId, ResponseBean result) {
        if (45 == eventId) {
            // 添加并更新所有喜欢的人数据

            mLoadingLayout.setVisibility(View.GONE);
            // The loading overlay and both pull indicators are reset on any reply; a null result
            // keeps the previous list.
            mListview.stopRefresh();
            mListview.stopLoadMore();
            if (result != null) {
                mUserListData = (ArrayList<User>) result.getData();
                setView();
            }
        }


    }

    private void setView() {
        // The first reply creates and attaches the adapter; later replies swap its data and
        // redraw.
        if (mListAdapter == null) {
            mListAdapter = new UserCommonAdapter(this, mUserListData);
            mListview.setAdapter(mListAdapter);
        } else {
            mListAdapter.setData(mUserListData);
            mListAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:// 添加关注
                Intent intent = new Intent(this, AddFollowerActivity.class);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
        }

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


}
