// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// reduces each channel to a number of colour levels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {
    private int mColorLevels = 10;

    public void setColorLevels(int colorLevels) {
        mColorLevels = Math.max(1, colorLevels);
    }

    private float level(int v) {
        return (float) Math.floor(v / 255f * mColorLevels) / mColorLevels * 255;
    }

    @Override
    protected int pixel(int c) {
        return argb(c >>> 24, level((c >> 16) & 0xff), level((c >> 8) & 0xff), level(c & 0xff));
    }
}
