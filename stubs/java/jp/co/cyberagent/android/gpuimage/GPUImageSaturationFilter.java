// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// saturation 0..2 (1 = unchanged) moves each pixel away from or toward its grey.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float mSaturation = 1f;

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }

    @Override
    protected int pixel(int c) {
        float y = luminance(c);
        return argb(c >>> 24, mix(y, (c >> 16) & 0xff, mSaturation), mix(y, (c >> 8) & 0xff, mSaturation),
                mix(y, c & 0xff, mSaturation));
    }
}
