// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// brightness -1..1 adds to each channel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float mBrightness = 0f;

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }

    @Override
    protected int pixel(int c) {
        float d = mBrightness * 255;
        return argb(c >>> 24, ((c >> 16) & 0xff) + d, ((c >> 8) & 0xff) + d, (c & 0xff) + d);
    }
}
