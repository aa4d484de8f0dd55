/*
 * Binds a list of Photo items into feed rows, showing the author's avatar, the text, the tag, the
 * likers' avatars, the post time for recent posts and the large image, and gives each tappable
 * view a per-row listener. Row views are cached in a ViewHolder kept as the row view's tag, so
 * recycled rows skip the view lookups. Favorite and like clicks need a login, then send a request
 * through ThreadManager with a numeric task id (16/17 for favorite, 37/38 for like). The callback
 * gets that id back, uses it to update the shared Photo and then redraws the row. Double-tap and
 * single tap on the image go through a GestureDetector. The photo list is held by reference, so
 * setData, addData and getData share one list with the caller, and the add methods change it in
 * place.
 */
package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.activity.LikeListActivity;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.DateUtil;
import com.dorrovik.pose.util.DialogUtil;
import com.dorrovik.pose.util.ShareManager;
import com.dorrovik.pose.util.StringUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.dorrovik.pose.widget.FixedAvatarListView;
import com.dorrovik.pose.widget.PraiseAnimate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 图片列表适配器
 */
public class PhotoAdapter extends BaseAdapter {

    public static final int TYPE_FEED = 0;
    public static final int TYPE_FEED_MINE = 1;
    /**
     * TYPE_ZAN and TYPE_UNZAN are passed to setZanView to pick the pressed or the normal like
     * icon.
     */
    public static final int TYPE_UNZAN = 0;
    public static final int TYPE_ZAN = 1;
    public static final int TYPE_UNFAVORED = 0;
    public static final int TYPE_FAVORED = 1;

    /**
     * May be null until data arrives; getCount reports 0 for null, so getView and the listeners,
     * which index the list directly, are not reached then.
     */
    private ArrayList<Photo> photoList;
    private Activity context;
    /**
     * Starts the home page directly, and starts the pager through its parent fragment so the
     * result with request code 1 goes to that parent.
     */
    private Fragment fragment;
    /**
     * Shows image_empty while loading and on failure; the share action reads its memory cache with
     * the same "/big.jpg" URL key that getView displays.
     */
    private FinalBitmap fb = null;
    /**
     * Pixel size of padding_small, read once in the constructor and reused for every row's content
     * padding.
     */
    private int padding = 0;

    public PhotoAdapter(Activity context, Fragment fragment, ArrayList<Photo> photoList) {
        this.context = context;
        this.fragment = fragment;
        this.photoList = photoList;
        fb = FinalBitmap.create(context);//初始化FinalBitmap模块
        fb.configLoadingImage(R.drawable.image_empty);
        fb.configLoadfailImage(R.drawable.image_empty);
        padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must refresh
     * the list view.
     */
    public void setData(ArrayList<Photo> photoList) {
        this.photoList = photoList;
    }

    /**
     * When no list exists yet, the caller's list object itself is adopted, so later additions
     * change that object; when one exists, newPhotoList must be non-null because addAll is called
     * on it.
     */
    public void addData(ArrayList<Photo> newPhotoList) {
        if (photoList == null) {
            photoList = newPhotoList;
        } else {
            photoList.addAll(newPhotoList);
        }
    }

    /**
     * Inserting at index 0 shifts every existing position by one, and getItemId returns the
     * position, so item ids are not stable across this call.
     */
    public void addItemAhead(Photo photo) {
        if (photoList == null) {
            photoList = new ArrayList<Photo>();
            photoList.add(photo);
        } else {
            photoList.add(0, photo);
        }
    }

    /**
     * Keeps the new items in their order ahead of the old ones, e.g. existing [C] plus new [A, B]
     * gives [A, B, C].
     */
    public void addDataAhead(ArrayList<Photo> newPhotoList) {
        if (photoList == null) {
            photoList = newPhotoList;
        } else {
            photoList.addAll(0, newPhotoList);
        }
    }

    public ArrayList<Photo> getData() {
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its children; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_list_item, null);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.head_pic = (ImageView) convertView.findViewById(R.id.head_pic);
            holder.account_vip = convertView.findViewById(R.id.account_v);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.tag = (TextView) convertView.findViewById(R.id.tag);
            holder.llPraseList = (FixedAvatarListView) convertView.findViewById(R.id.ll_praise_list);
            holder.layoutComment = convertView.findViewById(R.id.layout_comment);
            holder.layoutZan = convertView.findViewById(R.id.layout_zan);
            holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.favor = (TextView) convertView.findViewById(R.id.favor);
            holder.zan = (TextView) convertView.findViewById(R.id.zan);
            holder.comment = (TextView) convertView.findViewById(R.id.comment);
            holder.more = convertView.findViewById(R.id.more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show another photo, so every optional view below is set either
        // VISIBLE or GONE on each bind and nothing is left from the previous one.
        Photo photo = photoList.get(position);
        holder.username.setText(photo.getUsername());
        // The placeholder is set first so a recycled row does not keep showing the previous
        // author's avatar while the loader fetches the new one.
        holder.head_pic.setImageResource(R.drawable.image_empty_circle);
        ImageLoad.getInstance().loadBitmap(MyApplication.getInstance(), photo.getHead_pic(), new ImageCallback(holder.head_pic), 1, true);
        holder.head_pic.setOnClickListener(new MyOnClickListener(position));
        if (photo.getVip() == 1) {
            holder.account_vip.setVisibility(View.VISIBLE);
        } else {
            holder.account_vip.setVisibility(View.GONE);
        }

        if (StringUtil.isNotEmpty(photo.getPic_content())) {
            holder.content.setText(photo.getPic_content());
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(photo.getTag())) {
            holder.tag.setText(photo.getTag());
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }

        // With both text and tag shown, the content keeps its top and side padding but drops the
        // bottom one so the tag sits right under it, e.g. padding p gives (p, p, p, 0); otherwise
        // it is (p, p, p, p).
        if (holder.content.getVisibility() == View.VISIBLE
                && holder.tag.getVisibility() == View.VISIBLE) {
            holder.content.setPadding(padding, padding, padding, 0);
        } else {
            holder.content.setPadding(padding, padding, padding, padding);
        }

        if (photo.getGood_list() != null && photo.getGood_list().size() > 0) {
            List<User> userList = photo.getGood_list();
            holder.llPraseList.setVisibility(View.VISIBLE);
            // A new PraisedAdapter is built from the photo's good_list on each bind.
            holder.llPraseList.setAdapter(new PraisedAdapter(userList, context));
        } else {
            holder.llPraseList.setVisibility(View.GONE);
        }

        // Checked after setAdapter, so it reflects the avatar list just bound; the "more" view's
        // click goes to this row's MyOnClickListener, which dispatches on that view's id.
        if (holder.llPraseList.hasMore() && holder.llPraseList.getMoreView() != null) {
            holder.llPraseList.getMoreView().setOnClickListener(new MyOnClickListener(position));
        }

        // An analytics event with value 1 is sent on every bind, including rebinds when the user
        // scrolls back to a row.
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put(EventConstants.EKEY_TYPE, EventConstants.EKEY_TYPE_PHOTOVIEW);
        MobclickAgent.onEventValue(context, EventConstants.EID_PHOTO_VIEW, map_value, 1);
        // The large image URL is pic_url plus "/big.jpg"; the share action in MyOnClickListener
        // reads the bitmap cached under this same key.
        fb.display(holder.photo, photo.getPic_url() + "/big.jpg");
        // 两天内发布的图片才显示发布时间
        if (System.currentTimeMillis() - Long.parseLong(photo.getCreate_time()) * 1000 < 172800000L) {
            holder.createtime.setText(DateUtil.getDateBetweenNow(
                    DateUtil.getTimeByTimeStamp(Long.parseLong(photo.getCreate_time()) * 1000, "")));
            holder.createtime.setVisibility(View.VISIBLE);
        } else {
            holder.createtime.setVisibility(View.GONE);
        }
        holder.comment.setText(R.string.comment_cmt);

        holder.layoutComment.setOnClickListener(new MyOnClickListener(position));
        holder.favor.setOnClickListener(new MyOnClickListener(position));
        // An is_collect of 1 shows the favored label; any other value shows the favor label.
        if (photo.getIs_collect() == 1) {
            holder.favor.setText(R.string.state_favored);
        } else {
            holder.favor.setText(R.string.state_favor);
        }
        Resources res = context.getResources();
        Drawable drawable = null;
        if (photo.getIs_zan() == 1) {
            drawable = res.getDrawable(R.drawable.zan_press);
        } else {
            drawable = res.getDrawable(R.drawable.zan_normal);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.zan.setCompoundDrawables(drawable, null, null, null);
        // This listener carries the avatar list so a successful like can refresh it; the tag
        // tells its callback which photo the row shows now.
        holder.zan.setOnClickListener(new MyOnClickListener(position, holder.llPraseList));
        holder.zan.setTag(photo);

        // The whole like area forwards its click to the zan button, so it goes through the same
        // login check and like toggle.
        final View zan = holder.zan;
        holder.layoutZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zan.performClick();
            }
        });

        holder.photo.setOnClickListener(new MyOnClickListener(position));
        // The image has both a click listener and a touch listener; the touch listener sees each
        // event before the view's own click handling.
        holder.photo.setOnTouchListener(new DoubleTapOnTouchListener(holder, position));
        // The more button opens the share dialog for this row's photo.
        holder.more.setOnClickListener(new MyOnClickListener(position));
        return convertView;
    }

    /**
     * 根据收藏操作设置收藏按钮文字，16 为收藏
     */
    private void setFavorView(TextView favorView, int type) {
        // Starts from the un-favored label, so 17 or any id other than 16 shows "favor".
        int favorStringId = R.string.state_favor;
        if (type == 16) {
            favorStringId = R.string.state_favored;
        }
        favorView.setText(favorStringId);
    }

    /**
     * Redraws the like icon from type and rebuilds the liker avatars from the photo's good_list,
     * which the caller updates first through BaseUtil.updateZanListFromPhoto. This repeats the
     * binding done in getView. With a null avatar list, only the icon changes.
     */
    private void setZanView(Photo photo, TextView zanView, FixedAvatarListView fixedAvatarListView, int type, int pos) {
        Resources res = context.getResources();
        Drawable drawable = null;
        if (type == TYPE_ZAN) {
            drawable = res.getDrawable(R.drawable.zan_press);
        } else {
            drawable = res.getDrawable(R.drawable.zan_normal);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        zanView.setCompoundDrawables(drawable, null, null, null);

        if (fixedAvatarListView != null) {
            if (photo.getGood_list() != null && photo.getGood_list().size() > 0) {
                List<User> userList = photo.getGood_list();
                fixedAvatarListView.setVisibility(View.VISIBLE);
                fixedAvatarListView.setAdapter(new PraisedAdapter(userList, context));
            } else {
                fixedAvatarListView.setVisibility(View.GONE);
            }

            if (fixedAvatarListView.hasMore() && fixedAvatarListView.getMoreView() != null) {
                fixedAvatarListView.getMoreView().setOnClickListener(new MyOnClickListener(pos));
            }
        }
    }

    /**
     * Child views of one row, looked up once on inflation and kept as the row view's tag.
     */
    private static class ViewHolder {
        private View listItem;
        private TextView username;
        private ImageView head_pic;
        private View account_vip;
        private TextView content;
        private TextView tag;
        private View layoutComment;
        private FixedAvatarListView llPraseList;
        private View layoutZan;
        private TextView createtime;
        private ImageView photo;
        private TextView favor;
        private TextView zan;
        private TextView comment;
        private View more;
    }

    /**
     * Captures the Photo when it is built, so later shifts in list positions do not change which
     * photo it acts on. It dispatches on the clicked view's id, so one class serves the avatar,
     * favor, like, comment, more and liker views. avatarListView is set only by the two-argument
     * constructor, which the like button uses.
     */
    class MyOnClickListener implements View.OnClickListener {

        private final Photo photo;
        private final int pos;
        private FixedAvatarListView avatarListView;

        public MyOnClickListener(int pos) {
            // Built during getView for a valid position; an index past the list size would throw
            // here.
            this.photo = photoList.get(pos);
            this.pos = pos;
        }

        public MyOnClickListener(int pos, FixedAvatarListView avatarListView) {
            this.photo = photoList.get(pos);
            this.pos = pos;
            this.avatarListView = avatarListView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.head_pic:
                    Intent intent = new Intent(context, HomePageActivity.class);
                    // Passes the author's uid, name, avatar URL and vip flag; when fragment is
                    // null no activity is started.
                    intent.putExtra("uid", photo.getUid());
                    intent.putExtra("name", photo.getUsername());
                    intent.putExtra("head_pic", photo.getHead_pic());
                    intent.putExtra("account_vip", photo.getVip());
                    if (fragment != null) {
                        fragment.startActivity(intent);
                    }
                    break;
                case R.id.favor:
                    // Without a login, only the login dialog is shown and no request is sent.
                    if (!BaseUtil.isLogin()) {
                        DialogUtil.showLoginDialog(context);
                        break;
                    }
                    // 16：收藏，17：取消收藏
                    if (photo.getIs_collect() == 1) {
                        onFavorChanged(17, v);
                    } else {
                        onFavorChanged(16, v);
                    }
                    break;
                case R.id.zan:
                    if (!BaseUtil.isLogin()) {
                        DialogUtil.showLoginDialog(context);
                        break;
                    }
                    // 37：点赞，38：取消赞
                    if (photo.getIs_zan() == 1) {
                        onZanChanged(38, v, avatarListView);
                    } else {
                        onZanChanged(37, v, avatarListView);
                    }
                    break;
                case R.id.layout_comment:
                    intent = new Intent(context, PosePagerActivity.class);
                    // The whole current list and this row's position go to the pager, with request
                    // code 1 so the parent fragment gets the result.
                    intent.putExtra("photos", photoList);
                    intent.putExtra("position", pos);
                    if (fragment != null) {
                        fragment.getParentFragment().startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.more:
                    // Uses only the bitmap already in the memory cache under the "/big.jpg" key,
                    // so bmp is null if that image was never loaded or has been evicted.
                    Bitmap bmp = fb.getBitmapFromMemoryCache(photo.getPic_url() + "/big.jpg");
                    new ShareManager(context, "", "", "", bmp).show();
                    break;
                case R.id.tvPraise:
                    intent = new Intent(context, LikeListActivity.class);
                    // The photo id is sent as a string under "pid".
                    intent.putExtra("pid", String.valueOf(photo.getId()));
                    context.startActivity(intent);
                    break;
            }
        }

        /**
         * type is also passed as the task id, which comes back as taskId in the callback and
         * selects the branch there. The g/m/a parameters select the Collect API, with a set to
         * addCollect for 16 and cancelCollect for 17.
         */
        public void onFavorChanged(int type, final View favorView) {
            MobclickAgent.onEvent(context, EventConstants.EID_BTN_COLLECT);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("g", "Api"));
            params.add(new BasicNameValuePair("m", "Collect"));
            params.add(new BasicNameValuePair("uid", AppData.UID));
            params.add(new BasicNameValuePair("pid", String.valueOf(photo.getId())));
            if (type == 16) {
                params.add(new BasicNameValuePair("a", "addCollect"));
            } else if (type == 17) {
                params.add(new BasicNameValuePair("a", "cancelCollect"));
            }
            ThreadManager.exeTaskWithoutCtx(new ThreadCallBack() {
                @Override
                public void onCallbackFromThread(int taskId, ResponseBean<?> data) {
                    // An error of 0 counts as success. The photo's favorite flag and count are
                    // changed locally by plus or minus one and are not re-read from the server,
                    // e.g. collect_num 5 becomes 6 after a 16.
                    if (data != null && data.getError() == 0) {
                        if (taskId == 16) {
                            photo.setIs_collect(1);
                            photo.setCollect_num(photo.getCollect_num() + 1);
                            ToastHelper.getInstance(MyApplication.getInstance())
                                    .toast(R.string.collect_success);
                        } else if (taskId == 17) {
                            photo.setIs_collect(0);
                            photo.setCollect_num(photo.getCollect_num() - 1);
                            ToastHelper.getInstance(MyApplication.getInstance())
                                    .toast(R.string.collect_cancel);
                        }
                        // Relabels the button view captured at click time, using the same task id
                        // as the type.
                        setFavorView((TextView) favorView, taskId);
                    } else {
                        ToastHelper.getInstance(MyApplication.getInstance())
                                .toast(R.string.net_err);
                    }
                }
            }, type, params);
        }

        /**
         * Sends the optGood request with opt "1" to like (type 37) or "2" to unlike (type 38);
         * type doubles as the task id that the callback branches on.
         */
        public void onZanChanged(int type, final View zanView, final FixedAvatarListView avatarListView) {
            MobclickAgent.onEvent(context, EventConstants.EID_BTN_ZAN);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("g", "Api"));
            params.add(new BasicNameValuePair("m", "Photo"));
            params.add(new BasicNameValuePair("a", "optGood"));
            params.add(new BasicNameValuePair("uid", AppData.UID));
            params.add(new BasicNameValuePair("pid", String.valueOf(photo.getId())));
            if (type == 37) {
                params.add(new BasicNameValuePair("opt", "1"));
            } else if (type == 38) {
                params.add(new BasicNameValuePair("opt", "2"));
            }
            ThreadManager.exeTaskWithoutCtx(new ThreadCallBack() {
                @Override
                public void onCallbackFromThread(int taskId, ResponseBean<?> data) {
                    if (data != null && data.getError() == 0) {
                        // A row recycled for another photo keeps its views; the photo's new state
                        // shows when it is bound again.
                        if (taskId == 37) {
                            // true is passed for a like and false for an unlike before the row is
                            // redrawn from the photo's updated liker list.
                            BaseUtil.updateZanListFromPhoto(photo, true);
                            // The identity check against the tag set in getView redraws the row
                            // only if it still shows this same Photo object.
                            if (zanView.getTag() == photo) {
                                setZanView(photo, (TextView) zanView, avatarListView, TYPE_ZAN, pos);
                            }
                        } else if (taskId == 38) {
                            BaseUtil.updateZanListFromPhoto(photo, false);
                            if (zanView.getTag() == photo) {
                                setZanView(photo, (TextView) zanView, avatarListView, TYPE_UNZAN, pos);
                            }
                        }
                    } else {
                        ToastHelper.getInstance(MyApplication.getInstance())
                                .toast(R.string.net_err);
                    }
                }
            }, type, params);
        }
    }

    /**
     * Each bind creates a new listener with its own GestureDetector, tied to that row's holder and
     * position.
     */
    private class DoubleTapOnTouchListener implements View.OnTouchListener {
        private ViewHolder holder;
        private int position;

        public DoubleTapOnTouchListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            private PraiseAnimate praiseAnimate;

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!BaseUtil.isLogin()) {
                    DialogUtil.showLoginDialog(context);
                } else {
                    // performClick goes through the zan button's MyOnClickListener, so its login
                    // check and like/unlike choice apply; the animation plays only when the photo
                    // is not marked liked at the time of the check.
                    holder.zan.performClick();
                    if (photoList.get(position).getIs_zan() != 1) {
                        praiseAnimate = new PraiseAnimate(holder.photo, holder.zan);
                        praiseAnimate.playPraiseAnimation(context);
                    }
                }
                // Returning true marks the double tap as handled.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Runs only for a tap the detector has confirmed is not part of a double tap, and
                // opens the pager the same way the comment button does.
                Intent intent = new Intent(context, PosePagerActivity.class);
                intent.putExtra("photos", photoList);
                intent.putExtra("position", position);
                fragment.getParentFragment().startActivityForResult(intent, 1);
                return true;
            }
        });

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event on the image passes through the detector, and its return value
            // tells the view whether the event was used.
            return detector.onTouchEvent(event);
        }
    }
}
