// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// brown old-photo tones, mixed in by intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
    private float mIntensity = 1f;

    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    @Override
    protected int pixel(int c) {
        float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        return argb(c >>> 24, mix(r, 0.3588f * r + 0.7044f * g + 0.1368f * b, mIntensity),
                mix(g, 0.2990f * r + 0.5870f * g + 0.1140f * b, mIntensity),
                mix(b, 0.2392f * r + 0.4696f * g + 0.0912f * b, mIntensity));
    }
}
