/*
 * Supplies the photo filters. getFilterList builds the row of choices, createFilterForType makes a
 * fresh GPUImage filter for a FilterType, and FilterAdjuster maps a seek bar value from 0 to 100
 * onto that filter's own parameter. A caller takes a FilterInfo, creates its filter, wraps the
 * filter in a FilterAdjuster, and calls adjust each time the bar moves.
 */
package com.dorrovik.pose.util;

import android.content.Context;

import com.dorrovik.pose.R;
import com.dorrovik.pose.model.FilterInfo;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * 滤镜列表、按类型创建滤镜，以及把0-100的强度换算成各滤镜的参数
 */
public class GPUImageFilterTools {

	/**
	 * Each constant has a case in createFilterForType; a constant added without a case there makes
	 * that method return null.
	 */
	public enum FilterType {
		NONE, BRIGHTNESS, CONTRAST, EDGE_DETECTION, EMBOSS, GAMMA, GRAYSCALE, HUE, MONOCHROME, POSTERIZE,
		SATURATION, SEPIA, SHARPNESS, VIGNETTE, WHITE_BALANCE
	}

	/**
	 * 滤镜选择行显示的滤镜，顺序即按钮id
	 */
	public static ArrayList<FilterInfo> getFilterList() {
		ArrayList<FilterInfo> list = new ArrayList<FilterInfo>();
		list.add(new FilterInfo("Original", FilterType.NONE, R.drawable.filter_none));
		list.add(new FilterInfo("Grayscale", FilterType.GRAYSCALE, R.drawable.filter_grayscale));
		list.add(new FilterInfo("Sepia", FilterType.SEPIA, R.drawable.filter_sepia));
		list.add(new FilterInfo("Mono", FilterType.MONOCHROME, R.drawable.filter_monochrome));
		list.add(new FilterInfo("Contrast", FilterType.CONTRAST, R.drawable.filter_contrast));
		// Only Bright, Saturate, Warm and Sharpen pass a fourth value (60 or 75); the other
		// entries use the three-argument constructor.
		list.add(new FilterInfo("Bright", FilterType.BRIGHTNESS, R.drawable.filter_brightness, 60));
		list.add(new FilterInfo("Gamma", FilterType.GAMMA, R.drawable.filter_gamma));
		list.add(new FilterInfo("Saturate", FilterType.SATURATION, R.drawable.filter_saturation, 75));
		list.add(new FilterInfo("Hue", FilterType.HUE, R.drawable.filter_hue));
		list.add(new FilterInfo("Warm", FilterType.WHITE_BALANCE, R.drawable.filter_white_balance, 75));
		list.add(new FilterInfo("Vignette", FilterType.VIGNETTE, R.drawable.filter_vignette));
		list.add(new FilterInfo("Sharpen", FilterType.SHARPNESS, R.drawable.filter_sharpness, 60));
		list.add(new FilterInfo("Posterize", FilterType.POSTERIZE, R.drawable.filter_posterize));
		list.add(new FilterInfo("Emboss", FilterType.EMBOSS, R.drawable.filter_emboss));
		list.add(new FilterInfo("Edges", FilterType.EDGE_DETECTION, R.drawable.filter_edge_detection));
		return list;
	}

	/**
	 * @return 该类型的新滤镜；未知类型返回null
	 */
	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		// A null type throws NullPointerException at the switch itself, before default is reached.
		switch (type) {
		case NONE:
			// NONE maps to the base GPUImageFilter, which matches none of FilterAdjuster's
			// branches, so adjusting it changes nothing.
			return new GPUImageFilter();
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter();
		case CONTRAST:
			return new GPUImageContrastFilter();
		case EDGE_DETECTION:
			return new GPUImageSobelEdgeDetection();
		case EMBOSS:
			return new GPUImageEmbossFilter();
		case GAMMA:
			return new GPUImageGammaFilter();
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case HUE:
			return new GPUImageHueFilter();
		case MONOCHROME:
			return new GPUImageMonochromeFilter();
		case POSTERIZE:
			return new GPUImagePosterizeFilter();
		case SATURATION:
			return new GPUImageSaturationFilter();
		case SEPIA:
			return new GPUImageSepiaFilter();
		case SHARPNESS:
			return new GPUImageSharpenFilter();
		case VIGNETTE:
			return new GPUImageVignetteFilter();
		case WHITE_BALANCE:
			return new GPUImageWhiteBalanceFilter();
		default:
			return null;
		}
	}

	/**
	 * 把seek bar的0-100换算到滤镜自己的参数范围；没有参数的滤镜不受影响
	 */
	public static class FilterAdjuster {
		/**
		 * adjust changes this same instance in place, so the new value shows wherever that
		 * instance is rendered.
		 */
		private final GPUImageFilter mFilter;

		public FilterAdjuster(GPUImageFilter filter) {
			mFilter = filter;
		}

		/**
		 * A linear map from 0..100 onto start..end. For example, percent 50 with -1 and 1 gives 2
		 * * 50 / 100 - 1 = 0, percent 0 gives start and 100 gives end. Values outside 0..100 are
		 * not clamped and go past the range.
		 */
		private static float range(int percent, float start, float end) {
			return (end - start) * percent / 100.0f + start;
		}

		public void adjust(int percent) {
			// The first instanceof that matches wins. Worked values: 60 on brightness gives 0.2,
			// 75 on white balance gives 6500, 60 on sharpen gives 0.8, and 50 on posterize gives
			// 25.5, which the int cast cuts to 25 levels.
			if (mFilter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) mFilter).setBrightness(range(percent, -1.0f, 1.0f));
			} else if (mFilter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) mFilter).setContrast(range(percent, 0.0f, 2.0f));
			} else if (mFilter instanceof GPUImageSobelEdgeDetection) {
				((GPUImageSobelEdgeDetection) mFilter).setLineSize(range(percent, 0.0f, 5.0f));
			} else if (mFilter instanceof GPUImageEmbossFilter) {
				((GPUImageEmbossFilter) mFilter).setIntensity(range(percent, 0.0f, 4.0f));
			} else if (mFilter instanceof GPUImageGammaFilter) {
				((GPUImageGammaFilter) mFilter).setGamma(range(percent, 0.0f, 3.0f));
			} else if (mFilter instanceof GPUImageHueFilter) {
				((GPUImageHueFilter) mFilter).setHue(range(percent, 0.0f, 360.0f));
			} else if (mFilter instanceof GPUImageMonochromeFilter) {
				((GPUImageMonochromeFilter) mFilter).setIntensity(range(percent, 0.0f, 1.0f));
			} else if (mFilter instanceof GPUImagePosterizeFilter) {
				((GPUImagePosterizeFilter) mFilter).setColorLevels((int) range(percent, 1, 50));
			} else if (mFilter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) mFilter).setSaturation(range(percent, 0.0f, 2.0f));
			} else if (mFilter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) mFilter).setIntensity(range(percent, 0.0f, 2.0f));
			} else if (mFilter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) mFilter).setSharpness(range(percent, -4.0f, 4.0f));
			} else if (mFilter instanceof GPUImageVignetteFilter) {
				((GPUImageVignetteFilter) mFilter).setVignetteStart(range(percent, 0.0f, 1.0f));
			} else if (mFilter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) mFilter).setTemperature(range(percent, 2000.0f, 8000.0f));
			}
		}
	}
}
