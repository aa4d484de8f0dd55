// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// gamma 0..3 (1 = unchanged) raises each channel to that power.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
    private float mGamma = 1.2f;

    public void setGamma(float gamma) {
        mGamma = gamma;
    }

    @Override
    protected void filter(int[] px, int width, int height) {
        float[] table = new float[256];
        for (int i = 0; i < 256; i++) {
            table[i] = (float) (255 * Math.pow(i / 255.0, mGamma));
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = argb(c >>> 24, table[(c >> 16) & 0xff], table[(c >> 8) & 0xff], table[c & 0xff]);
        }
    }
}
