// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// contrast 0..4 (1 = unchanged) spreads the channels around the middle grey.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float mContrast = 1.2f;

    public void setContrast(float contrast) {
        mContrast = contrast;
    }

    @Override
    protected int pixel(int c) {
        return argb(c >>> 24, (((c >> 16) & 0xff) - 127.5f) * mContrast + 127.5f,
                (((c >> 8) & 0xff) - 127.5f) * mContrast + 127.5f, ((c & 0xff) - 127.5f) * mContrast + 127.5f);
    }
}
