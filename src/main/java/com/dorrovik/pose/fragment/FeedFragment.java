/*
 * Shows a pull-to-refresh photo feed with a header banner and a scroll-dependent ad strip. On
 * creation it restores the photos saved by the previous session, anchors a startup refresh on the
 * first of them, and starts a banner ad. Refresh (request type 52) and load-more (53) post a
 * delayed task that sets mPid and mDirection and sends an asynchronous request, and
 * onCallbackFromThread merges the returned page into PhotoAdapter. mIsRequestingFeed makes refresh
 * and load-more skip while a feed request is pending, and mIsMoreAble gates paging. On destroy the
 * top twenty shown photos are saved for the next start.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.dorrovik.pose.R;
import com.dorrovik.pose.adapter.PhotoAdapter;
import com.dorrovik.pose.common.AppConstants;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.AdListener;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FeedFragment extends BaseListFragment implements ThreadCallBack, View.OnClickListener,
        XListView.IXListViewListener, AbsListView.OnScrollListener {

    private static final long serialVersionUID = 1L;
    /**
     * Page size sent as "length"; half of it (6) is also the threshold for whether a refresh page
     * replaces the list or is prepended.
     */
    public static final int REQUEST_LEN = 12;
    private boolean mIsMoreAble = true;
    /**
     * Set once a request is handed off and cleared in both callback branches whatever the outcome,
     * so a failed or empty response still unblocks later requests.
     */
    private boolean mIsRequestingFeed = false;
    /**
     * Anchor id for requests. Refresh and startup use the first shown or cached item's id (0 while
     * there is none), and load-more uses the last shown item's id.
     */
    private long mPid = 0;
    /**
     * 1 for refresh and startup, 0 for load-more; sent as "direction" together with mPid.
     */
    private int mDirection = 1;
    private XListView mPhotoListView;

    private PhotoAdapter mPhotoAdapter;
    private Activity mActivity;
    private View mFragmentView;
    /**
     * 在主线程创建的Handler，用于延迟执行刷新和加载更多
     */
    private Handler mHandler = new Handler();
    /**
     * Inflated without a parent and added as the list's first header view.
     */
    private View homeBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_feedl, container, false);
        // Must run first: loadLocalData uses the adapter created here and showBanner adds to
        // adcontent.
        initViews();
        loadLocalData();
        // Runs after loadLocalData so the startup refresh is anchored on the cached first photo's
        // id, or on 0 when nothing was cached.
        getDataFromServer(52);


        //显示广点通广告
        showBanner();

        return mFragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored here and used later as the adapter's context in initViews, which runs from
        // onCreateView after attach.
        this.mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * Holds the banner ad view; onScroll toggles its visibility.
     */
    private RelativeLayout adcontent;

    /**
     * 初始化views
     */
    private void initViews() {
        /**
         * 加载XListView
         */
        mPhotoListView = (XListView) mFragmentView.findViewById(R.id.photoListView);
        mPhotoListView.setPullLoadEnable(true);
        mPhotoListView.setXListViewListener(this);
        mPhotoListView.setOnScrollListener(this);


        homeBanner = getActivity().getLayoutInflater()
                .inflate(R.layout.home_banner, null);

        adcontent = (RelativeLayout) mFragmentView.findViewById(R.id.adcontent);
        // Added before setAdapter, since older ListView versions throw when a header is added
        // after the adapter is set.
        mPhotoListView.addHeaderView(homeBanner);
        /**
         * 加载适配器
         */
        mPhotoAdapter = new PhotoAdapter(mActivity, this, null);
        mPhotoListView.setAdapter(mPhotoAdapter);

    }

    /**
     * 数据请求，异步获取数据
     *
     * @param requestType 52 刷新，53 加载更多
     */
    private void getDataFromServer(int requestType) {
        // Only 52 and 53 send anything; other values return without touching mIsRequestingFeed.
        switch (requestType) {
            case 52:
            case 53:
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("g", "Api"));
                nameValuePairs.add(new BasicNameValuePair("m", "Feed"));
                nameValuePairs.add(new BasicNameValuePair("a", "getMyFollowedFeed"));
                nameValuePairs.add(new BasicNameValuePair("uid", AppData.LOGIN_NONE));
                nameValuePairs.add(new BasicNameValuePair("length", String.valueOf(REQUEST_LEN)));
                nameValuePairs.add(new BasicNameValuePair("direction", String.valueOf(mDirection)));
                // mPid and mDirection are read at send time, so callers must set both before
                // calling.
                nameValuePairs.add(new BasicNameValuePair("pid", String.valueOf(mPid)));
                ThreadManager.exeTask4Fragment(this, requestType, nameValuePairs);
                mIsRequestingFeed = true;
                break;
            default:
                break;
        }
    }

    private void loadLocalData() {
        // Yields null when nothing was saved, since null is passed as the default.
        String feedRecommendJson = SharePreferenceUtil.getStringData(MyApplication.getInstance(), "recommendfeedList", null, SharePreferenceUtil.RECOMMEND);
        Gson gson = MyApplication.getGson();
        Type type = new TypeToken<ArrayList<Photo>>() {
        }.getType();

        ArrayList<Photo> photoRecommendList = null;
        try {

            // Gson returns null for a null string, and malformed JSON is caught here, so the list
            // stays null in both cases.
            photoRecommendList = gson.fromJson(feedRecommendJson, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // With no cached photos mPid keeps its value of 0.
        if (null != photoRecommendList && photoRecommendList.size() > 0) {
            mPid = photoRecommendList.get(0).getId();
        }
        // Passed on even when null or empty.
        mPhotoAdapter.setData(photoRecommendList);
        mPhotoAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        List<Photo> photoList = mPhotoAdapter.getData();
        if (null != photoList && photoList.size() > 0) {
            // Caps the saved list at 20; for example 35 shown photos save only positions 0 to 19.
            if (photoList.size() > 20)
                photoList = photoList.subList(0, 20);
            Gson gson = MyApplication.getGson();
            String photoListTostr = gson.toJson(photoList);
            SharePreferenceUtil.saveStringData(
                    MyApplication.getInstance(), "recommendfeedList", photoListTostr, SharePreferenceUtil.RECOMMEND);
        }
        super.onDestroy();
    }

    /**
     * 回调更新界面--由ThreadManager中的线程发出
     */
    @Override
    public void onCallbackFromThread(int requestType, ResponseBean<?> responseBean) {
        switch (requestType) {
            case 52:
                // Error code 0 marks success; a null response or non-zero error leaves the list
                // unchanged but still stops the indicators below.
                if (null != responseBean && responseBean.getError() == 0) {
                    ArrayList<Photo> photoList = (ArrayList<Photo>) responseBean.getData();
                    if (null != photoList && photoList.size() > 0) {
                        // 7 or more photos replace the whole list, while 1 to 6 are inserted above
                        // the current items; an empty or null page changes nothing.
                        if (photoList.size() > FeedFragment.REQUEST_LEN / 2) {
                            mPhotoAdapter.setData(photoList);
                        } else {
                            mPhotoAdapter.addDataAhead(photoList);
                        }
                        mPhotoAdapter.notifyDataSetChanged();
                    }
                }
                // Both indicators are stopped in each branch so whichever one is showing is
                // dismissed.
                mPhotoListView.stopLoadMore();
                mPhotoListView.stopRefresh();
                mIsRequestingFeed = false;
                break;
            case 53:
                // mIsMoreAble was cleared in onLoadMore and is restored by a non-empty page or a
                // refresh. An empty page or an error keeps it false, so the next load-more shows
                // the empty state.
                if (null != responseBean && responseBean.getError() == 0) {
                    ArrayList<Photo> photoList = (ArrayList<Photo>) responseBean.getData();
                    if (null != photoList && photoList.size() > 0) {
                        // Appended at the end, since load-more anchors on the last shown id.
                        mPhotoAdapter.addData(photoList);
                        mPhotoAdapter.notifyDataSetChanged();
                        if (photoList.size() > 0) {
                            mIsMoreAble = true;
                        }
                    } else if (null != photoList && photoList.size() == 0) {
                        mPhotoListView.setLoadMoreEmpty();
                    }
                }
                mPhotoListView.stopLoadMore();
                mPhotoListView.stopRefresh();
                mIsRequestingFeed = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {

            default:
                break;
        }

    }

    /**
     * 刷新Feed流
     */
    public void refreshEvent() {
        // Delayed 250 ms; the flags are checked inside the task because a request may start during
        // the delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsRequestingFeed) {
                    // A refresh re-enables the load-more footer and paging even after an empty
                    // page disabled them.
                    mPhotoListView.setPullLoadEnable(true);
                    mIsMoreAble = true;
                    ArrayList<Photo> photoList = mPhotoAdapter.getData();
                    // Anchors on the first shown photo, or on 0 when the list is empty.
                    mPid = null != photoList && photoList.size() > 0 ? photoList.get(0).getId() : 0;
                    mDirection = 1;
                    getDataFromServer(52);
                }
            }
        }, 250);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the same delayed path as refreshEvent.
        refreshEvent();
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsRequestingFeed) {
                    if (mIsMoreAble) {
                        // Cleared before requesting so repeated load-more calls cannot send
                        // another page request until a non-empty page arrives or a refresh runs.
                        mIsMoreAble = false;
                        ArrayList<Photo> photoList = mPhotoAdapter.getData();
                        if (null != photoList && photoList.size() > 0) {
                            // With an empty adapter the previous mPid is kept.
                            mPid = photoList.get(photoList.size() - 1).getId();
                        }
                        mDirection = 0;
                        getDataFromServer(53);
                    } else {
                        // With paging disabled, a load-more shows the empty footer instead of
                        // sending a request.
                        mPhotoListView.setLoadMoreEmpty();
                    }
                }
            }
        }, 250);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("FeedFragment onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 and a non-null "photos" extra replaces the feed list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (null != data) {
                        ArrayList<Photo> photoList = (ArrayList<Photo>) data.getSerializableExtra("photos");
                        if (null != photoList) {
                            // The adapter is null until onCreateView has run.
                            if (null != mPhotoAdapter) {
                                mPhotoAdapter.setData(photoList);
                                mPhotoAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // The image loader is told about touch scrolling; a fling leaves the flag as it was.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ImageLoad.getInstance().setScrolling(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoad.getInstance().setScrolling(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // When the switch is off, the strip's visibility is never changed here.
        if (AppConstants.YUN_SWITCH_AD_BANNER) {
            // The range is inclusive and positions count header views: with BEGIN 2 and END 5, a
            // first visible item of 5 shows the strip and 6 hides it.
            if (AppConstants.YUN_SWITCH_AD_BANNER_BEGIN <= firstVisibleItem && AppConstants.YUN_SWITCH_AD_BANNER_END >= firstVisibleItem) {
                adcontent.setVisibility(View.VISIBLE);
            } else {
                adcontent.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("feedFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("feedFragment");
    }

    @Override
    public void backToTop() {
        // Guards calls made before the view exists.
        if (null != mPhotoListView) {
            mPhotoListView.setSelection(0);
        }
    }


    /**
     * 显示广告
     *
     */
    private void showBanner() {
        //设置banner尺寸和广告位
        AdView adv = new AdView(getActivity(), AdSize.BANNER, "YOUR_APP_ID", "YOUR_POS_ID");
        //在AdLayout上放置adv
        adcontent.addView(adv);

        //创建 AdRequest，设置广告刷新周期
        AdRequest adr = new AdRequest();
        adr.setRefresh(30);
        adr.setShowCloseBtn(true);



        //获取广告条加载广告
        adv.setAdListener(new AdListener() {
            @Override
            public void onAdReceiv() {
                //广告接收

            }

            @Override
            public void onAdExposure() {
                //广告曝光
            }

            @Override
            public void onAdClicked() {
                //广告被点击
            }

            @Override
            public void onBannerClosed() {
                //广告关闭
            }

            @Override
            public void onNoAd() {
                //广告没有被接受到

            }

            @Override
            public void onNoAd(int errorCode) {
                //广告失败
            }
        });
        // Starts loading with the refresh and close-button settings set above.
        adv.fetchAd(adr);
    }

}
