/*
 * Shows pose thumbnails from each photo's "/small.jpg" URL and asks for the next page when the
 * last row is bound. mRequestId picks the request: 9 pages the recommended list by offset with
 * gender and tag filters, 19 pages the user's collection from the last item's cid. One shared
 * callback appends each page to the current list and notifies the view. mLoading stops a second
 * request while one is pending, and mStale drops a reply that arrives after setData has replaced
 * the list.
 */
package com.dorrovik.pose.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 姿势图片列表，显示到最后一项时加载更多
 */
public class PoseAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Photo> mPhotoList;
    private FinalBitmap mFinalBitmap = null;
    // 9：推荐姿势列表，19：我的收藏
    private int mRequestId = 9;
    /**
     * Sent as gender and tagid with request 9; setData sets them together with the new list.
     */
    private int mCateGender = 0;
    private int mTagId = 0;
    // mLoading: a page request is pending; mStale: setData has replaced the list it was sent for
    private boolean mLoading = false;
    private boolean mStale = false;

    /**
     * Shared by both request ids; taskId is ignored and the page goes to whatever list is current.
     * Clearing mLoading first lets the next bind of the last row send a new request.
     */
    private ThreadCallBack mLoadMoreCallback = new ThreadCallBack() {
        @Override
        public void onCallbackFromThread(int taskId, ResponseBean<?> data) {
            mLoading = false;
            if (mStale) {
                // The page belongs to the replaced list: drop it and let the last row ask again.
                mStale = false;
                // Notifying makes the last row of the new list bind again, which sends a request
                // that uses the new filters.
                PoseAdapter.this.notifyDataSetChanged();
            } else if (data != null && mPhotoList != null) {
                // A null or empty page changes nothing and does not notify; the same request is
                // sent again the next time the last row is bound.
                ArrayList<Photo> tmpList = (ArrayList<Photo>) data.getData();
                if (tmpList != null && tmpList.size() > 0) {
                    mPhotoList.addAll(tmpList);
                    PoseAdapter.this.notifyDataSetChanged();
                }
            }
        }
    };

    public PoseAdapter(Context context, ArrayList<Photo> photoList) {
        this.mContext = context;
        this.mPhotoList = photoList;
        mFinalBitmap = FinalBitmap.create(context);//初始化FinalBitmap模块
        mFinalBitmap.configLoadingImage(R.drawable.image_empty);
        mFinalBitmap.configLoadfailImage(R.drawable.image_empty);
    }

    /**
     * If a page is pending, it is marked stale so its reply is dropped. For example, the user
     * scrolls to the end (request sent, mLoading true), then switches tag (mStale true); the reply
     * is discarded, mStale is reset, and the rebind asks for the new tag.
     */
    public void setData(ArrayList<Photo> photoList, int cateGender, int tagId) {
        this.mPhotoList = photoList;
        mCateGender = cateGender;
        mTagId = tagId;
        mStale = mLoading;
        notifyDataSetChanged();
    }

    public List<Photo> getData() {
        return mPhotoList;
    }

    @Override
    public int getCount() {
        return mPhotoList != null ? mPhotoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList != null ? mPhotoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pose_list_item, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Photo item = mPhotoList.get(position);
        if (item != null && !TextUtils.isEmpty(item.getPic_url())) {
            String picUrl = item.getPic_url() + "/small.jpg";
            mFinalBitmap.display(holder.photo, picUrl);
        }
        // Binding the last row again while its page is pending sends no second request.
        if (position == mPhotoList.size() - 1 && !mLoading) {
            switch (mRequestId) {
                case 9:
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("g", "Api"));
                    params.add(new BasicNameValuePair("m", "Recommend"));
                    params.add(new BasicNameValuePair("a", "getPoseList"));
                    params.add(new BasicNameValuePair("gender", mCateGender + ""));
                    params.add(new BasicNameValuePair("tagid", mTagId + ""));
                    // The offset is the current size, so a list of 20 photos asks for offset 20
                    // with length 10.
                    params.add(new BasicNameValuePair("offset", mPhotoList.size() + ""));
                    params.add(new BasicNameValuePair("length", "10"));
                    params.add(new BasicNameValuePair("uid", AppData.UID));
                    mLoading = true;
                    ThreadManager.exeTaskWithoutCtx(mLoadMoreCallback, 9, params);
                    break;
                case 19:
                    params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("g", "Api"));
                    params.add(new BasicNameValuePair("m", "Collect"));
                    params.add(new BasicNameValuePair("a", "getMyCollect"));
                    // The collection is paged from the cid of the last item, with direction "0",
                    // rather than by offset.
                    params.add(new BasicNameValuePair("cid", item.getCid()));
                    params.add(new BasicNameValuePair("direction", "0"));
                    params.add(new BasicNameValuePair("length", "10"));
                    params.add(new BasicNameValuePair("uid", AppData.UID));
                    mLoading = true;
                    ThreadManager.exeTaskWithoutCtx(mLoadMoreCallback, 19, params);
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }

    /**
     * Sets which request later binds of the last row send; values other than 9 and 19 send none.
     * It does not touch the loading flags.
     */
    public void setRequestId(int requestId) {
        this.mRequestId = requestId;
    }

    private static class ViewHolder {
        private ImageView photo;
    }
}
