/*
 * Renders Message2 records either as comment rows or as message rows; the choice comes from
 * mViewType, which is fixed by the constructor used. Both row builders inflate their own layout
 * and fill the name line with HTML user markup from SpanUtils. They then share setBasicData for
 * the text, avatar and time. An avatar tap opens the sender's home page, while a tap on a message
 * row opens PosePagerActivity on a one-photo list. addData, addDataAhead and setData change the
 * backing list without notifying, so callers must call notifyDataSetChanged.
 */
package com.dorrovik.pose.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.HomePageActivity;
import com.dorrovik.pose.activity.PosePagerActivity;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.imageload.ImageCallback;
import com.dorrovik.pose.imageload.ImageLoad;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.SpanUtils;
import com.dorrovik.pose.widget.ClickableTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{


	private ArrayList<Message2> mCommentsData;
    private ListView mListView;
    private Activity mActivity;
    private int mViewType;

    /**
     * This constructor always selects comment rows (type 0).
     */
    public CommentAdapter(Activity activity, ListView listView,
                          ArrayList<Message2> data)
    {
        mViewType = 0;
        mActivity = activity;
        mListView = listView;
        mCommentsData = data;
    }

    /**
     * A type of 1 selects message rows; 0 or any other value selects comment rows.
     */
    public CommentAdapter(Activity activity, ArrayList<Message2> data, int type)
    {
        mActivity = activity;
        mCommentsData = data;
        mViewType = type;
    }

    @Override
    public int getCount()
    {
        return mCommentsData != null ? mCommentsData.size() : 0;
    }

    @Override
    public Object getItem(int i)
    {
        return mCommentsData.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getViewTypeCount()
    {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position reports the same type, so one adapter only ever shows one kind of row.
        return mViewType;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // An unknown type falls through to default and is drawn as a comment row.
        int t = getItemViewType(i);
        switch (t)
        {
        case 0:
            view = getCommentItem(i, view, viewGroup);
            break;

        case 1:
            view = getMessageItem(i, view, viewGroup);
            break;

        default:
            view = getCommentItem(i, view, viewGroup);
            break;
        }
        return view;
    }

    private View getMessageItem(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder vh;
        if (null == view)
        {
            vh = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(
                R.layout.comment_msg_item, null);
            vh.rootView = view.findViewById(R.id.rootView);
            vh.avatar = (ImageView) view.findViewById(R.id.avatar);

            vh.name = (ClickableTextView) view.findViewById(R.id.name);

            vh.content = (TextView) view.findViewById(R.id.content);
            vh.time = (TextView) view.findViewById(R.id.time);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) view.getTag();
        }
        // Only message rows make the whole row tappable; getCommentItem never sets this listener.
        // A fresh listener is made on each bind so it captures the position the recycled row now
        // shows.
        vh.rootView.setOnClickListener(new MyOnClickListener(i));
        Message2 message = mCommentsData.get(i);

        // The User object exists only to carry the sender's name, id and picture into
        // SpanUtils.formatUser, whose markup the ClickableTextView renders as HTML.
        User u = new User();
        u.setName(message.getFrom_username());
        u.setId(message.getFrom_uid());
        u.setHead_pic(message.getFrom_head_pic());
        vh.name.setTextViewHTML(SpanUtils.getSpanFromHtml(mActivity,
                                                          SpanUtils.formatUser(u)));

        setBasicData(i, view, viewGroup, vh);
        return view;
    }

    private View getCommentItem(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder vh;
        if (null == view)
        {
            vh = new ViewHolder();
            view = LayoutInflater.from(mActivity).inflate(R.layout.comment_item,
                        null);
            vh.rootView = view.findViewById(R.id.rootView);
            vh.avatar = (ImageView) view.findViewById(R.id.avatar);

            vh.name = (ClickableTextView) view.findViewById(R.id.name);

            vh.content = (TextView) view.findViewById(R.id.content);
            vh.time = (TextView) view.findViewById(R.id.time);
            view.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) view.getTag();
        }
        Message2 message = mCommentsData.get(i);

        StringBuilder str = new StringBuilder();
        // When reply_uid differs from AppData.REPLY_NONE, the name line reads sender, then " 回复 ",
        // then target: a message from A that replies to B gives formatUser(A) + " 回复 " +
        // formatUser(B). Otherwise only the sender is shown.
        if (!(AppData.REPLY_NONE.equals(message.getReply_uid())))
        {
            User u = new User();
            u.setName(message.getFrom_username());
            u.setId(message.getFrom_uid());
            u.setHead_pic(message.getFrom_head_pic());
            str.append(SpanUtils.formatUser(u));

            str.append(" 回复 ");

            // Reusing the same User is fine here because the sender's markup was already appended
            // to the builder as a string.
            u.setName(message.getReply_uname());
            u.setId(message.getReply_uid());
            u.setHead_pic(message.getReply_head_pic());
            str.append(SpanUtils.formatUser(u));
        }
        else
        {
            User u = new User();
            u.setName(message.getFrom_username());
            u.setId(message.getFrom_uid());
            u.setHead_pic(message.getFrom_head_pic());
            str.append(SpanUtils.formatUser(u));
        }
        vh.name.setTextViewHTML(SpanUtils.getSpanFromHtml(mActivity, str
                .toString()));

        setBasicData(i, view, viewGroup, vh);

        return view;
    }

    private void setBasicData(int i, View view, ViewGroup viewGroup,
                              ViewHolder vh)
    {
        // Both row kinds call this for their shared fields. It looks the message up again by
        // index.
        Message2 message = mCommentsData.get(i);


        vh.content.setText(message.getContent());

        // The placeholder is set before the load so a recycled row does not briefly show another
        // sender's avatar.
        vh.avatar.setImageResource(R.drawable.image_empty_circle);
        // 显示头像
        String url = message.getFrom_head_pic();
        ImageLoad.getInstance().loadBitmap(mActivity, url,
                                           new ImageCallback(vh.avatar), 1, true);
        // An avatar tap is handled by the avatar case in MyOnClickListener, which opens the
        // sender's home page.
        vh.avatar.setOnClickListener(new MyOnClickListener(i));
        // create_time is read as a decimal count of seconds and scaled to milliseconds for
        // BaseUtil.formatTime: "1500" becomes 1,500,000 ms. A non-numeric value throws
        // NumberFormatException out of getView.
        vh.time
        .setText(BaseUtil.formatTime(Long.parseLong(message.getCreate_time()) * 1000));

    }

    /**
     * Keyed by row position. One class serves both the row root and the avatar by switching on the
     * id of the clicked view.
     */
    class MyOnClickListener implements View.OnClickListener
    {

        private int position;
        private View view;

        public MyOnClickListener(int position)
        {
            this.position = position;
        }

        public MyOnClickListener(int position, View view)
        {
            this.position = position;
            this.view = view;
        }

        @Override
        public void onClick(View view)
        {
            // The branch depends on the view passed to onClick, not on the stored view field.
            switch (view.getId())
            {
            case R.id.rootView:
                Photo photo = new Photo();
                // If pid is missing or not a number, the tap opens nothing.
                try
                {
                    Message2 msg = mCommentsData.get(position);
                    photo.setId(Long.parseLong(msg.getPid()));
                }
                catch (Exception e)
                {
                    return;
                }
                // The uploader fields come from the current user held by MyApplication, not from
                // the message.
                photo.setHead_pic(MyApplication.getInstance().getUser_2()
                                  .getHead_pic());
                photo.setUid(MyApplication.getInstance().getUser_2().getId());
                photo.setUsername(MyApplication.getInstance().getUser_2()
                                  .getName());
                Intent intent = new Intent(mActivity, PosePagerActivity.class);
                List<Photo> photos = new ArrayList<Photo>();
                photos.add(photo);
                // The pager receives a one-item list and position 0, so it opens directly on this
                // photo.
                intent.putExtra("photos", (Serializable) photos);
                intent.putExtra("position", 0);
                mActivity.startActivity(intent);

                break;

            case R.id.avatar:
                Message2 message = mCommentsData.get(position);
                Intent homePageIntent = new Intent(mActivity, HomePageActivity.class);
                // The home page is given the sender's uid, name and head_pic as extras.
                homePageIntent.putExtra("uid", message.getFrom_uid());
                homePageIntent.putExtra("name", message.getFrom_username());
                homePageIntent.putExtra("head_pic", message.getFrom_head_pic());
                mActivity.startActivity(homePageIntent);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Both comment layouts must contain the ids rootView, avatar, name, content and time, because
     * one holder type serves both.
     */
    static class ViewHolder
    {
        View rootView;

        ImageView avatar;

        ClickableTextView name;

        TextView content;

        TextView time;
    }

    /**
     * Appends to the end and ignores null. With no list yet, it adopts the passed list object
     * itself as the backing list.
     */
    public void addData(ArrayList<Message2> cmts)
    {
        if (null != cmts)
        {
            if (null == mCommentsData)
            {
                mCommentsData = cmts;
            }
            else
            {
                mCommentsData.addAll(cmts);
            }
        }
    }

    /**
     * Prepends while keeping order: existing [c, d] plus [a, b] gives [a, b, c, d].
     */
    public void addDataAhead(ArrayList<Message2> cmts)
    {
        if (null != cmts)
        {
            if (null == mCommentsData)
            {
                mCommentsData = cmts;
            }
            else
            {
                mCommentsData.addAll(0, cmts);
            }
        }
    }

    public void setData(ArrayList<Message2> data)
    {
        this.mCommentsData = data;
    }

    /**
     * Returns the live backing list; changes made through it appear only after
     * notifyDataSetChanged.
     */
    public ArrayList<Message2> getData()
    {
        return mCommentsData;
    }

}
