/*
 * Lets the user apply a GPUImage filter to the host activity's current bitmap, tune its strength
 * with a vertical seek bar, and save the result. onAttach requires an ImageProcessActivity host.
 * initViews loads the host's bitmap, builds radio buttons from a filter list shared statically by
 * all instances, and checks the first button, which runs onCheckedChanged and applies that filter.
 * Each filter's strength is stored in its FilterInfo, so switching back to a filter restores it.
 * Saving encodes the filtered bitmap to JPEG, stores it and opens ShareActivity.
 */
package com.dorrovik.pose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.dorrovik.pose.R;
import com.dorrovik.pose.activity.ImageProcessActivity;
import com.dorrovik.pose.activity.ShareActivity;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.FilterInfo;
import com.dorrovik.pose.util.BaseUtil;
import com.dorrovik.pose.util.GPUImageFilterTools;
import com.dorrovik.pose.widget.FiltersRadioGroup;
import com.dorrovik.pose.widget.VerticalSeekBar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageProcessFragment extends Fragment implements View.OnClickListener ,
		RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private View mFragmentView;
	private ImageProcessActivity mActivity;
	private GPUImageView mGPUImageView;
	private FiltersRadioGroup mFilterGroup;
	private Bitmap mBitmap;
	private GPUImageFilter mFilter;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Static, so it is built once per process and strength values written into its FilterInfo
	 * entries outlive this fragment.
	 */
	private static ArrayList<FilterInfo> mFilterList;
    private FilterInfo mCurrentFilterInfo;
	private SeekBar mFilterSeekBar;
	/**
	 * Last seek bar value, updated by user drags and by setProgress calls alike.
	 */
	private int _progress = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is any other activity type.
		mActivity = (ImageProcessActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		mFragmentView = inflater.inflate(R.layout.fragment_image_process, container,false);
		initViews();
		return mFragmentView;
	}

	void initViews() {
		mFilterSeekBar = (VerticalSeekBar) mFragmentView.findViewById(R.id.seekBar);
		mFilterSeekBar.setOnSeekBarChangeListener(this);

		mFragmentView.findViewById(R.id.btn_save).setOnClickListener(this);
		mFragmentView.findViewById(R.id.btn_back).setOnClickListener(this);
		mGPUImageView = (GPUImageView) mFragmentView.findViewById(R.id.gpuimage);
		mBitmap = mActivity.getCurrentBitmap();
		mGPUImageView.setImage(mBitmap);

		if (mFilterList == null)
			mFilterList = GPUImageFilterTools.getFilterList();
		mFilterGroup = (FiltersRadioGroup) mFragmentView.findViewById(R.id.rg_filters);
		mFilterGroup.addButtons(mActivity,mFilterList);
		// The listener is set before check(0), so the initial check applies the first filter.
		mFilterGroup.setOnCheckedChangeListener(this);
		mFilterGroup.check(0);
		mCurrentFilterInfo = mFilterList.get(0);
	}

	private void switchFilterTo(final GPUImageFilter filter,int checkedId) {
		// Swaps only when no filter is set yet or the new filter's class differs; a filter of the
		// same class leaves the current filter and its adjuster in place.
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
			mFilter = filter;
			mGPUImageView.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
            // checkedId doubles as the list index; a stored value of 0 skips adjusting, leaving
            // the filter at the setting it was created with.
            int per = mFilterList.get(checkedId).getFilterValue();
			if(per!=0)
				mFilterAdjuster.adjust(per);
		}
	}

	private boolean hideFiltersView() {
		boolean status = false;
		// Returns true only when it actually hid the group.
		if (null != mFilterGroup && mFilterGroup.isShowing()) {
            mFilterGroup.hide();
			status = true;
		}
		return status;
	}

	private void showFiltersView() {
  		mFilterGroup.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				mActivity.finish();
				break;
			case R.id.btn_save:
				Bitmap bitmap = mGPUImageView.getBitmapWithFilterApplied();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encodes in memory at JPEG quality 100 before the bytes are saved.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				String picPath = BaseUtil.savePicture(MyApplication.getInstance(),
						bos.toByteArray());
				Intent intent_share = new Intent(mActivity, ShareActivity.class);
				intent_share.putExtra("pic_path", picPath);
				// Forwards the host intent's "original_pid", or 0 when it is absent.
				intent_share.putExtra("original_pid", mActivity.getIntent().getLongExtra("original_pid", 0));
				startActivity(intent_share);
				mActivity.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checked ids are used as list indices, so ids outside 0 to size-1 are ignored.
        if(checkedId<mFilterList.size()&& checkedId>=0){
            mCurrentFilterInfo =  mFilterList.get(checkedId);
            // setProgress also fires onProgressChanged, so _progress follows the stored value.
            mFilterSeekBar.setProgress(mCurrentFilterInfo.getFilterValue());
            GPUImageFilter currentFilter = GPUImageFilterTools.createFilterForType(
                    mActivity, mCurrentFilterInfo.getFilterType());
            if (currentFilter != null) {
                switchFilterTo(currentFilter,checkedId);
                mGPUImageView.requestRender();
            }
        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		_progress = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
        // Stored first so the value is restored the next time this filter is checked.
        mCurrentFilterInfo.setFilterValue(_progress);
		// The adjuster is null until a filter has been applied.
		if(mFilterAdjuster != null)
			mFilterAdjuster.adjust(_progress);
		// 重新渲染GPUImageView
		mGPUImageView.requestRender();
	}

}
