/*
 * Drives ImageProcessActivity from a cropping screen to the filter screen using real bitmaps. The
 * picture comes either from an album JPEG given as IMAGE_PATH, or from the static
 * ImageProcessActivity.mCurrentBmp with no path. Clicking next swaps in ImageProcessFragment,
 * which works on mCurrentBmp. Saving starts ShareActivity with the saved file in "pic_path" and
 * finishes the activity. Pixel checks read the red channel at (2, 2) of grey images, with a
 * tolerance of 4 for JPEG loss.
 */
package com.dorrovik.pose.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.SeekBar;

import com.dorrovik.pose.AppTestBase;
import com.dorrovik.pose.R;
import com.dorrovik.pose.fragment.ImageProcessFragment;
import com.dorrovik.pose.util.GPUImageFilterTools;
import com.dorrovik.pose.widget.FiltersRadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives bitmaps real pixels, so compress, decode, filters and getPixel all
 * return true colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessActivityTest extends AppTestBase {

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A JPEG of one colour, as the album would hold. */
	static String picture(String name, int w, int h, int color) throws Exception {
		// Quality 100 keeps a single-colour JPEG close to its colour, but it is still lossy, so
		// colour checks allow a difference of 4.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	private static ImageProcessActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageProcessActivity.class);
		intent.putExtra(ImageProcessActivity.IMAGE_PATH, path);
		return Robolectric.buildActivity(ImageProcessActivity.class, intent).setup().get();
	}

	/**
	 * Reads the alpha that the view's current animation ends on without running a clock. It pins
	 * the start time to 0 and asks for the transformation at the full duration. The view must have
	 * an animation set.
	 */
	private static float endAlpha(View v) {
		Animation animation = v.getAnimation();
		animation.setStartTime(0);
		Transformation t = new Transformation();
		animation.getTransformation(animation.getDuration(), t);
		return t.getAlpha();
	}

	/**
	 * For grey pixels red, green and blue match, so the red channel alone gives the grey level.
	 */
	private static int shownGrey(ImageProcessActivity a) {
		Drawable d = ((android.widget.ImageView) a.findViewById(R.id.gpuimage)).getDrawable();
		return Color.red(((BitmapDrawable) d).getBitmap().getPixel(2, 2));
	}

	/**
	 * The x position is fixed at 1 and the event times at 0, so only the action and y vary.
	 */
	private static void touch(View v, int action, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
	}

	@Test
	public void cropScreenShowsRotatesFadesAndCrops() throws Exception {
		ImageProcessActivity a = open(picture("wide.jpg", 40, 20, Color.RED));
		View photo = a.findViewById(R.id.photo);
		Drawable shown = ((android.widget.ImageView) photo).getDrawable();
		// The 40 by 20 JPEG is shown at its own size.
		assertEquals(40, shown.getIntrinsicWidth());
		assertEquals(20, shown.getIntrinsicHeight());

		// Flip swaps the two sides, so the picture becomes 20 wide and 40 high.
		a.findViewById(R.id.flip).performClick();
		shown = ((android.widget.ImageView) photo).getDrawable();
		assertEquals(20, shown.getIntrinsicWidth());
		assertEquals(40, shown.getIntrinsicHeight());

		// Pressing the photo fades the title and bottom bars out to alpha 0, and lifting the
		// finger fades them back to 1.
		touch(photo, MotionEvent.ACTION_DOWN, 5);
		assertEquals(0f, endAlpha(a.findViewById(R.id.pre_title)), 0.01f);
		assertEquals(0f, endAlpha(a.findViewById(R.id.bottom_layout)), 0.01f);
		touch(photo, MotionEvent.ACTION_UP, 5);
		assertEquals(1f, endAlpha(a.findViewById(R.id.pre_title)), 0.01f);
		assertEquals(1f, endAlpha(a.findViewById(R.id.bottom_layout)), 0.01f);

		a.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ImageProcessFragment);
		// From the flipped 20 by 40 picture, next leaves a 16 by 32 bitmap in the static
		// mCurrentBmp.
		assertEquals(16, ImageProcessActivity.mCurrentBmp.getWidth());
		assertEquals(32, ImageProcessActivity.mCurrentBmp.getHeight());
	}

	@Test
	public void cameraPictureSurvivesRecreationWhileFiltering() throws Exception {
		Bitmap taken = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		taken.eraseColor(Color.rgb(100, 100, 100));
		ImageProcessActivity.mCurrentBmp = taken; // as the camera hands it on, with no path
		ActivityController<ImageProcessActivity> controller = Robolectric.buildActivity(ImageProcessActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageProcessActivity.class)).setup();
		controller.get().findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The activity is recreated while the filter fragment is showing. The grey of 100 is still
		// drawn, so the picture lives on without any path.
		controller.recreate();
		assertEquals(100, shownGrey(controller.get()), 4);
	}

	@Test
	public void filtersSetStrengthAndSaveOpensPublish() throws Exception {
		ImageProcessActivity a = open(picture("grey.jpg", 20, 20, Color.rgb(100, 100, 100)));
		a.findViewById(R.id.next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FiltersRadioGroup filters = (FiltersRadioGroup) a.findViewById(R.id.rg_filters);
		// The radio group holds one child for each filter in GPUImageFilterTools' list.
		assertEquals(GPUImageFilterTools.getFilterList().size(), filters.getChildCount());
		int grey = shownGrey(a);
		assertEquals(100, grey, 4);

		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar);
		// The bar is laid out 40 wide and 200 high. A touch at y 200 sets progress 0 and a touch
		// at y 0 sets the top value, which reads back as 100 below.
		bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		bar.layout(0, 0, 40, 200);
		filters.getChildAt(5).performClick(); // brightness
		touch(bar, MotionEvent.ACTION_DOWN, 200);
		touch(bar, MotionEvent.ACTION_UP, 200);
		assertEquals(0, bar.getProgress());
		// Brightness at progress 0 turns the grey 100 into 0, and brightness at the top value
		// turns it into 255.
		assertEquals(0, shownGrey(a));
		touch(bar, MotionEvent.ACTION_DOWN, 0);
		touch(bar, MotionEvent.ACTION_UP, 0);
		assertEquals(255, shownGrey(a));

		// The first filter shows the original grey again. Going back to brightness restores both
		// its progress of 100 and the white image, so the setting is kept.
		filters.getChildAt(0).performClick();
		assertEquals(grey, shownGrey(a));
		filters.getChildAt(5).performClick();
		assertEquals(100, bar.getProgress());
		assertEquals(255, shownGrey(a));

		// Saving writes a 16-wide white picture, starts ShareActivity with its path, and finishes
		// this activity.
		a.findViewById(R.id.btn_save).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("pic_path"));
		assertEquals(16, saved.getWidth());
		assertEquals(255, Color.red(saved.getPixel(2, 2)), 4);
		assertTrue(a.isFinishing());
	}
}
