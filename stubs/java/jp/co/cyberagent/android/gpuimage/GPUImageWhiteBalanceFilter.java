// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// temperature in kelvin (5000 = unchanged): higher warms (more red, less blue), lower cools.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float mTemperature = 5000f;

    public void setTemperature(float temperature) {
        mTemperature = temperature;
    }

    @Override
    protected int pixel(int c) {
        float k = (mTemperature - 5000f) / 5000f * 60f;
        return argb(c >>> 24, ((c >> 16) & 0xff) + k, ((c >> 8) & 0xff) + k * 0.2f, (c & 0xff) - k);
    }
}
