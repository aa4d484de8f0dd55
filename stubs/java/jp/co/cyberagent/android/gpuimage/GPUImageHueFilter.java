// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// hue in degrees turns the colour around the grey axis (in YIQ space).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
    private float mHue = 90f;

    public void setHue(float hue) {
        mHue = hue;
    }

    @Override
    protected void filter(int[] px, int width, int height) {
        double a = Math.toRadians(mHue);
        float cos = (float) Math.cos(a);
        float sin = (float) Math.sin(a);
        for (int k = 0; k < px.length; k++) {
            int c = px[k];
            float r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float y = 0.299f * r + 0.587f * g + 0.114f * b;
            float i = 0.596f * r - 0.274f * g - 0.322f * b;
            float q = 0.211f * r - 0.523f * g + 0.312f * b;
            float i2 = i * cos - q * sin;
            float q2 = i * sin + q * cos;
            px[k] = argb(c >>> 24, y + 0.956f * i2 + 0.621f * q2, y - 0.272f * i2 - 0.647f * q2,
                    y - 1.106f * i2 + 1.703f * q2);
        }
    }
}
