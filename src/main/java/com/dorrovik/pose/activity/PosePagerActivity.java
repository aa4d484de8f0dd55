/*
 * Shows a swipeable, full-screen pager of pose photos, one PoseDetailFragment per entry in mList.
 * onCreate sets up the shared FinalBitmap loader, reads the photo list (or a single photo id) from
 * the launching intent, then builds the pager, so the list exists before the adapter asks for its
 * count. Fragments get only their index; the photo, padding and loader are offered through the
 * public accessors at the end of the class. Back presses go to the visible fragment first, and
 * finish() always returns the list to the caller as a result.
 */
package com.dorrovik.pose.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.finalBitmap.FinalBitmap;
import com.dorrovik.pose.fragment.PoseDetailFragment;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.Photo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 姿势大图浏览界面
 */
public class PosePagerActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private FragmentManager mFm;
    private List<Photo> mList;
    /**
     * Page to open first, taken from the "position" extra (0 when absent).
     */
    private int mPostion;
    /**
     * Read from the activity_padding dimension in onCreate; exposed through getTopPadding().
     */
    private int mTopPadding = 0;

    private FinalBitmap mFinalBitmap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pose_pager);
        mTopPadding = getResources().getDimensionPixelSize(R.dimen.activity_padding);
        mFinalBitmap = FinalBitmap.create(this);
        mFinalBitmap.configLoadingImage(R.drawable.image_empty);
        mFinalBitmap.configLoadfailImage(R.drawable.image_empty);
        getDataFromIntent();
        initViews();
    }

    private void getDataFromIntent() {
        Intent intent = getIntent();
        // A full list arrives when opened from a feed; when it is null or empty the "pid" extra is
        // used instead.
        mList = (List<Photo>) intent.getSerializableExtra("photos");
        mPostion = intent.getIntExtra("position", 0);

        String pidStr = intent.getStringExtra("pid");
        long pid = 0;

        // Fallback for opening by id alone: a one-item list holding a Photo with only its id set,
        // e.g. pid "42" gives a list of one Photo with id 42.
        if (mList == null || mList.size() <= 0) {
            if (TextUtils.isEmpty(pidStr)) {
                finish();
            } else {
                // A non-numeric pid is logged and leaves pid at 0, which leads to the finish()
                // call below.
                try {
                    pid = Long.parseLong(pidStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pid == 0) {
                    finish();
                }

                mList = new ArrayList<>();
                Photo photo = new Photo();
                photo.setId(pid);
                mList.add(photo);
            }
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.title_icon)).setImageResource(R.drawable.title_pose_detail);

        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFm = getSupportFragmentManager();
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mAdapter = new PagerAdapter(mFm);
        mViewPager.setAdapter(mAdapter);
        // Set after setAdapter so the requested index is within the adapter's count.
        mViewPager.setCurrentItem(mPostion);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageSelected(int position) {
                // Logs an analytics event for each page the user moves to.
                MobclickAgent.onEvent(MyApplication.getInstance(), EventConstants.EID_DETAIL_POSE_NEXT);
            }

        });
    }

    /**
     * State adapter over mList that reuses fragments it has seen destroyed rather than always
     * creating new ones.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled only by destroyItem, keyed by page index, so it holds fragments whose pages were
         * torn down.
         */
        private SparseArray<Fragment> fragmentArray = new SparseArray<Fragment>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Fragment getItem(int index) {

            Fragment fragment = fragmentArray.get(index);
            // A cached fragment is reused only when it is no longer attached; otherwise a fresh
            // one is made with just its index in the arguments.
            if (fragment == null || fragment.isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", index);
                fragment = new PoseDetailFragment();
                fragment.setArguments(bundle);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Fragment fragment = (Fragment) object;
            // Keeps the removed fragment so a later getItem for the same index can hand it back.
            fragmentArray.put(position, fragment);
        }

        public SparseArray<Fragment> getFragments() {
            return fragmentArray;
        }
    }

    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        int pos = mViewPager.getCurrentItem();
        // For the current page, instantiateItem returns the fragment the adapter already holds, so
        // this reaches the visible fragment rather than a new one.
        PoseDetailFragment fragment = (PoseDetailFragment) mAdapter.instantiateItem(mViewPager, pos);
        // While the fragment reports it cannot finish, back only changes its bottom view and the
        // activity stays open.
        if (fragment != null && !fragment.canFinish()) {
            fragment.changeBottomView();
            return;
        }
        
        //判断一下activity是否只有当前的一个，是则打开主界面
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry is the current task; if it holds only this activity, the main screen is
        // started so back does not leave the app empty.
        List<ActivityManager.RunningTaskInfo> list= am.getRunningTasks(10);
        
        if(list!=null&&list.size()>0){
            ActivityManager.RunningTaskInfo cinfo= list.get(0);
            if(cinfo.numActivities==1){
                Intent intent=new Intent(PosePagerActivity.this,MainActivity.class);
                startActivity(intent);
            }
        }
        
        // Ends with the normal back handling, which calls the finish() override below.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every exit path returns the current list under "photos" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("photos", (Serializable) mList);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * view顶端的padding
     */
    public int getTopPadding() {
        return mTopPadding;
    }

    public Photo getPhotoByPosition(int position) {
        // Out-of-range indexes give null instead of throwing.
        if (position < 0 || position >= mList.size()) {
            return null;
        }

        return mList.get(position);
    }

    public FinalBitmap getFinalBitmap() {
        return mFinalBitmap;
    }
}
