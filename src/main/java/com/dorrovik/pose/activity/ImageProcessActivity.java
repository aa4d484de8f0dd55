/*
 * Lets the user crop and rotate a picture before filtering or sharing it. The picture is loaded
 * from the path in the intent, or when there is no path, the bitmap already held in the static
 * mCurrentBmp is reused. The title and bottom bar fade out while the crop view is touched. "Next"
 * stores the cropped bitmap in mCurrentBmp, then either shows ImageProcessFragment, which shares
 * that static bitmap, or, without OpenGL ES 2, saves it as a JPEG and opens ShareActivity.
 * original_pid is carried through to ShareActivity unchanged.
 */
package com.dorrovik.pose.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.fragment.ImageProcessFragment;
import com.dorrovik.pose.imageload.OptionsManager;
import com.dorrovik.pose.util.BaseUtil;
import com.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ImageProcessActivity extends FragmentActivity implements
        View.OnClickListener, CropImageView.TouchListener {
    /**
     * Intent extra key for the source image path; an empty value means mCurrentBmp is reused.
     */
    public static String IMAGE_PATH = "image_path";

    private CropImageView mIvShow;
    private ImageView mFlipView;
    private long original_pid = 0;
    private Animation mAlphaInAnim;
    private Animation mAlphaOutAnim;
    private View mBottomLayout;
    private View mNextView;
    private View mRestartView;
    private View mTvTitleView;
    /**
     * Static, so it is shared with ImageProcessFragment and any later instance. It is recycled in
     * onDestroy when the activity finishes, so holders after that see a recycled bitmap.
     */
    public static Bitmap mCurrentBmp;
    private FragmentManager mFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mTvTitleView = findViewById(R.id.pre_title);
        mBottomLayout = findViewById(R.id.bottom_layout);
        mRestartView = findViewById(R.id.restart);
        mRestartView.setOnClickListener(this);
        mNextView = findViewById(R.id.next);
        mNextView.setOnClickListener(this);

        mIvShow = (CropImageView) findViewById(R.id.photo);
        mIvShow.setTouchListener(this);

        mFlipView = (ImageView) findViewById(R.id.flip);
        mFlipView.setOnClickListener(this);

        mAlphaInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_in);
        mAlphaOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_out);
        // Fill-after keeps each view at the final alpha of its last animation, so the bars stay
        // hidden until touch up.
        mAlphaInAnim.setFillAfter(true);
        mAlphaOutAnim.setFillAfter(true);

        getDataFromIntent();

    }

    /**
     * @Description:从Intent中获取数据<br>
     */
    private void getDataFromIntent() {
        // 判断文件地址是否为空
        final String image_path = getIntent().getStringExtra(IMAGE_PATH);
        this.original_pid = getIntent().getLongExtra("original_pid", 0);
        // With no path, the view shows whatever mCurrentBmp already holds, as set by an earlier
        // caller.
        if (TextUtils.isEmpty(image_path)) {
            mIvShow.setImageBitmap(mCurrentBmp);
        } else {
            try {
                // 获取旋转角度
                ExifInterface exifInterface = new ExifInterface(image_path);
                // If reading the EXIF data fails with an IOException, the stack trace is printed
                // and no image is shown.
                handleCompress(image_path, exifInterface);
            } catch (IOException IOexception) {
                IOexception.printStackTrace();
            }
        }
    }

    /**
     * @Description:压缩图片<br>
     */
    private String handleCompress(String img_path, ExifInterface exif) {
        File file = new File(img_path);
        if (file.exists()) {
            // Decode options come from OptionsManager for this path, and the EXIF data is passed
            // to the crop view with the bitmap.
            BitmapFactory.Options option = OptionsManager.getBitmapOptions(img_path, 0);
            mCurrentBmp = BitmapFactory.decodeFile(img_path, option);
            mIvShow.setImageBitmap(mCurrentBmp, exif);
        }
        // Returns the path unchanged whether or not the file exists; a missing file leaves
        // mCurrentBmp as it was.
        return img_path;
    }

    public Bitmap getCurrentBitmap() {
        return mCurrentBmp;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, so the view keeps showing the current one.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mCurrentBmp = bitmap;
        mIvShow.setImageBitmap(mCurrentBmp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.restart:
                finish();
                break;

            case R.id.flip:
                // Each tap turns the image a further 90 degrees.
                mIvShow.rotateImage(90);
                break;

            case R.id.next:
                // The cropped result replaces the shared bitmap that ImageProcessFragment reads or
                // that is saved below.
                mCurrentBmp = mIvShow.getCroppedImage();
                // GPU图片处理
                if (GPUImage.supportsOpenGLES2(getApplicationContext())) {
                    // 显示图片处理界面
                    final Fragment fragment = new ImageProcessFragment();
                    // With OpenGL ES 2 the filter fragment replaces the container; otherwise the
                    // crop is saved without filtering.
                    mFragmentManager = getSupportFragmentManager();
                    mFragmentManager.beginTransaction()
                            .replace(R.id.fragment_container, fragment).commit();
                } else {
                    // 手机不支持GPU渲染,就不经过图片处理，进入分享选择界面
                    // 保存裁剪后的图片
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Encodes the crop as a quality-100 JPEG in memory, which BaseUtil.savePicture
                    // writes out. The path it returns goes to ShareActivity.
                    mCurrentBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    String picPath = BaseUtil.savePicture(MyApplication.getInstance(),
                            bos.toByteArray());
                    Intent intent_share = new Intent(this, ShareActivity.class);
                    intent_share.putExtra("pic_path", picPath);
                    intent_share.putExtra("original_pid", original_pid);
                    startActivity(intent_share);

                    finish();
                }

                break;
        }
    }

    @Override
    public void onTouchDown() {
        // Title and bottom bar fade out while the user touches the crop view and fade back in on
        // release.
        mTvTitleView.startAnimation(mAlphaOutAnim);
        mBottomLayout.startAnimation(mAlphaOutAnim);
    }

    @Override
    public void onTouchUp() {
        mTvTitleView.startAnimation(mAlphaInAnim);
        mBottomLayout.startAnimation(mAlphaInAnim);
    }

    @Override
    public void finish() {
        // Pops any fragment back-stack entry before the activity closes.
        closeFragment();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips recycling if the bitmap is null or already recycled, or if the activity is only
        // being recreated: the new instance and its restored fragment go on showing it.
        if (isFinishing() && mCurrentBmp != null && !mCurrentBmp.isRecycled()) {
            mCurrentBmp.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops a fragment entry when one exists and leaves the activity only when none does.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void closeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        }
    }

}
