/*
 * Shows another user's profile page: a header filled from intent extras (name, avatar, vip badge),
 * a follow button and a paged list of that user's photos. onCreate sends the user-info request (id
 * 39) and the first photo page (id 25) through ThreadManager, and each reply comes back to
 * onCallbackFromThread under the same id. Paging state lives in mHasMore, pid and direction. Each
 * photo reply sets mHasMore, and onLoadMore reads it, takes the last photo's id as pid and asks
 * for the next page (id 26). The follow button switches its tag and label and sends request 20 or
 * 21.
 */
package com.dorrovik.pose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.HomePhotoAdapter;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HomePageActivity extends FragmentActivity implements ThreadCallBack, AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    /**
     * Page size sent as length. A reply shorter than this is taken to mean no photos remain: 7 of
     * 10 ends paging, while 10 of 10 allows another pull.
     */
    public static final int REQUEST_LEN = 10;
    private static final long serialVersionUID = 1L;
    private FinalBitmap fb = null;
    private XListView photoListView;
    private View mNoDataView;
    private HomePhotoAdapter photoAdapter;
    /**
     * Set true only by a reply that returned a full page. onLoadMore clears it before requesting,
     * so a second pull before the reply arrives sends no duplicate request.
     */
    private boolean mHasMore = false;
    /*分页请求的起始id*/
    private long pid = 0;
    /**
     * 加载数据的方向
     */
    private int direction = 1;

    private Button mBtnFollow;
    private View mLoadingLayout;
    /**
     * Profile owner's id from the "uid" extra. It is sent as uid in the profile and photo requests
     * and as fid/fids in the follow requests.
     */
    private String uid = "";

    /**
     * Created with the activity on the main thread, so onLoadMore's delayed task runs on the main
     * looper and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);

        fb = FinalBitmap.create(this);
        fb.configLoadingImage(R.drawable.image_empty);
        fb.configLoadfailImage(R.drawable.image_empty);

        initViews();
        // User info is requested before the first photo page, but each reply is handled on its own
        // by id, so neither waits for the other.
        getDataFromServer(39);
        getDataFromServer(25);
    }


    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        mLoadingLayout = findViewById(R.id.loading_layout);
        TextView title = (TextView) findViewById(R.id.title);
        mNoDataView = findViewById(R.id.tip_tv);
        photoListView = (XListView) findViewById(R.id.list_homepage);
        // 设置true表示启用上拉加载，false表示禁用上拉加载
        photoListView.setPullLoadEnable(true);
        // 表示禁用下拉刷新
        photoListView.setPullRefreshEnable(false);
        photoListView.setXListViewListener(this);
        photoListView.setOnItemClickListener(this);
        // Adapter starts with no data; the photo callbacks add each page.
        photoAdapter = new HomePhotoAdapter(this, null, 1);

        // Inflated without a parent and added as a list header. The profile views below are looked
        // up in this header, not in the activity layout.
        View header = LayoutInflater.from(this).inflate(R.layout.homepage_header, null);
        photoListView.addHeaderView(header);
        photoListView.setAdapter(photoAdapter);

        findViewById(R.id.back).setOnClickListener(this);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String head_pic = intent.getStringExtra("head_pic");
        // Defaults to 0, so a missing extra hides the vip badge.
        int user_vip = intent.getIntExtra("account_vip", 0);
        uid = intent.getStringExtra("uid");

        // Without a uid the header keeps its layout defaults and the title is not set.
        if (uid != null) {
            if (!TextUtils.isEmpty(name)) {
                TextView tvName = (TextView) header.findViewById(R.id.tv_name);
                title.setText(name);
                tvName.setText(name);
            }
            // 显示头像
            if (!TextUtils.isEmpty(head_pic)) {
                ImageView imgView = (ImageView) header.findViewById(R.id.iv_head);
                ImageLoad.getInstance().loadBitmap(getApplicationContext(), head_pic, new ImageCallback(imgView), -1, true);
            }
            ImageView account_vip = (ImageView) header.findViewById(R.id.account_v);
            if (user_vip == 1) {
                account_vip.setVisibility(View.VISIBLE);
            } else {
                account_vip.setVisibility(View.GONE);
            }
        }
        mBtnFollow = (Button) findViewById(R.id.guanzhu_option);
        mBtnFollow.setOnClickListener(this);
    }

    /**
     * 从服务器取得数据
     */
    private void getDataFromServer(int what) {
        // 25 (first page) and 26 (later pages) build the same parameters. They differ only in the
        // pid and direction values current at call time and in how the reply is handled.
        switch (what) {
            case 25:
            case 26:


                List<BasicNameValuePair> photoParams = new ArrayList<BasicNameValuePair>();
                photoParams.add(new BasicNameValuePair("g", "Api"));
                photoParams.add(new BasicNameValuePair("m", "Photo"));
                photoParams.add(new BasicNameValuePair("a", "userPhoto"));
                photoParams.add(new BasicNameValuePair("pid", String.valueOf(pid)));
                photoParams.add(new BasicNameValuePair("direction", String.valueOf(direction)));
                photoParams.add(new BasicNameValuePair("length", String.valueOf(REQUEST_LEN)));
                photoParams.add(new BasicNameValuePair("uid", uid));
                // myuid is the signed-in user's id; uid is the profile owner's.
                photoParams.add(new BasicNameValuePair("myuid", AppData.UID));

                ThreadManager.exeTask(this, what, photoParams);
                break;
            case 39:
                List<BasicNameValuePair> userInfoParams = new ArrayList<BasicNameValuePair>();
                userInfoParams.add(new BasicNameValuePair("g", "Api"));
                userInfoParams.add(new BasicNameValuePair("m", "User"));
                userInfoParams.add(new BasicNameValuePair("a", "info"));
                userInfoParams.add(new BasicNameValuePair("uid", uid));
                userInfoParams.add(new BasicNameValuePair("myuid", AppData.UID));
                ThreadManager.exeTask(this, what, userInfoParams);
                break;
            default:
                break;

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCallbackFromThread(int eventId, ResponseBean<?> result) {
        switch (eventId) {
            case 25:
                // The loading overlay is hidden on any first-page reply, including a failed or
                // null one.
                mLoadingLayout.setVisibility(View.GONE);
                if (result != null && result.getError() == 0) {
                    ArrayList<Photo> photos = (ArrayList<Photo>) result.getData();
                    // An empty first page shows the no-data tip and turns off pull-to-load.
                    if (photos == null || photos.size() == 0) {
                        mNoDataView.setVisibility(View.VISIBLE);
                        photoListView.setPullLoadEnable(false);
                        photoListView.setLoadMoreEmpty();
                    } else {
                        mNoDataView.setVisibility(View.GONE);
                        photoAdapter.addDataAhead(photos);
                        photoAdapter.notifyDataSetChanged();
                        // For example, 10 photos set mHasMore so the next pull loads more, while 4
                        // photos mark the footer empty.
                        if (photos.size() < REQUEST_LEN) {
                            //数据已请求完毕
                            photoListView.setLoadMoreEmpty();
                        } else {
                            mHasMore = true;
                        }
                    }
                }
                break;
            case 39:
                if (result != null && result.getError() == 0) {
                    User user = (User) result.getData();
                    // The button shows only for a user who is not yet followed and is not the
                    // signed-in user. A null user, a followed user or the user's own profile hides
                    // it with INVISIBLE, which keeps its layout space.
                    if (user != null && user.getIsfollowed() == 0 && !user.getId().equals(AppData.UID)) {
                        //未关注
                        mBtnFollow.setText(R.string.follow);
                        mBtnFollow.setVisibility(View.VISIBLE);
                    } else {
                        mBtnFollow.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case 26:
                if (result != null && result.getError() == 0) {
                    ArrayList<Photo> mphotoList = (ArrayList<Photo>) result.getData();
                    if (mphotoList != null && mphotoList.size() > 0) {
                        mNoDataView.setVisibility(View.GONE);
                        // Later pages go through addData, while the first page used addDataAhead.
                        // onLoadMore reads the last adapter item's id as the next pid.
                        photoAdapter.addData(mphotoList);
                        if (mphotoList.size() >= REQUEST_LEN) {
                            mHasMore = true;
                        } else {
                            photoListView.setLoadMoreEmpty();
                        }
                    } else {
                        photoListView.setLoadMoreEmpty();
                    }
                }

                // Ends the footer's loading state whatever the reply, including a failed or null
                // one.
                photoListView.stopLoadMore();
                break;

            case 20:
                if (result != null && result.getError() == 0) {
                    // Success shows a toast; the button label was already switched in onClick
                    // before the request.
                    ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.follow_success);
                }
                break;
            case 21:
                if (result != null && result.getError() == 0) {
                    ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.unfollow_success);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.guanzhu_option:// 点击关注
                // When not signed in, shows the login dialog and sends nothing, leaving the tag
                // and label unchanged.
                if (!BaseUtil.isLogin()) {
                    // 未登录，显示登录界面
                    DialogUtil.showLoginDialog(this);
                    return;
                }

                // The tag "liking" marks the button as currently followed. It is set only in this
                // method, so the first click on a fresh page, with the tag unset, sends a follow
                // request.
                if ("liking".equals(v.getTag())) {// 点击取消
                    v.setTag("");
                    ((TextView) v).setText("关注");

                    optionFollow(21, uid);

                } else {// 点击关注
                    v.setTag("liking");
                    ((TextView) v).setText("已关注");

                    optionFollow(20, uid);
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        // Reports the page's start and end to the Umeng analytics agent.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 关注或取消关注
     */
    private void optionFollow(int what, String fid) {
        // The two requests name the followed id differently: fid to cancel, fids to add. Any other
        // value of what sends nothing.
        if (what == 21) {// 取关
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("g", "Api"));
            params.add(new BasicNameValuePair("m", "Follow"));
            params.add(new BasicNameValuePair("a", "cancelFollowed"));
            params.add(new BasicNameValuePair("fid", fid));
            params.add(new BasicNameValuePair("uid", AppData.UID));

            ThreadManager.exeTask(this, what, params);
        } else if (what == 20) {// 关注
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("g", "Api"));
            params.add(new BasicNameValuePair("m", "Follow"));
            params.add(new BasicNameValuePair("a", "addFollowed"));
            params.add(new BasicNameValuePair("fids", fid));
            params.add(new BasicNameValuePair("uid", AppData.UID));

            ThreadManager.exeTask(this, what, params);
        }
    }

    @Override
    public void onRefresh() {
        //因为本页面不需要"下拉刷新"功能，所以这里不做支持
    }

    @Override
    public void onLoadMore() {
        // Waits 300 ms on the main thread before deciding, then either requests the next page or
        // marks the footer empty.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //开始加载数据
                if (mHasMore) {
                    //有更多数据可请求
                    mHasMore = false;

                    ArrayList<Photo> data = photoAdapter.getData();
                    // pid becomes the id of the last loaded photo, so items ending with id 57 send
                    // pid=57. With no items, pid keeps its current value, which is 0 at start.
                    if (data != null && data.size() > 0) {
                        pid = data.get(data.size() - 1).getId();
                    }

                    // Direction 0 is sent for every later page; the first page went out with the
                    // initial value 1.
                    direction = 0;
                    getDataFromServer(26);
                } else {
                    photoListView.setLoadMoreEmpty();
                }
            }
        }, 300);
    }
}
