// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// tints the luminance with one colour (default brown), mixed in by intensity 0..1.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {
    private float mIntensity = 1f;
    private final float[] mColor = {0.6f, 0.45f, 0.3f};

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    private float tone(float lum, float color) {
        return 255 * (lum < 0.5f ? 2 * lum * color : 1 - 2 * (1 - lum) * (1 - color));
    }

    @Override
    protected int pixel(int c) {
        float lum = luminance(c) / 255;
        return argb(c >>> 24, mix((c >> 16) & 0xff, tone(lum, mColor[0]), mIntensity),
                mix((c >> 8) & 0xff, tone(lum, mColor[1]), mIntensity), mix(c & 0xff, tone(lum, mColor[2]), mIntensity));
    }
}
