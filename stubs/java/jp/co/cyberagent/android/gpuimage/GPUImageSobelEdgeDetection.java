// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// Sobel edge detection on the luminance: edges white on black, lineSize scales the strength.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {
    private float mLineSize = 1f;

    public void setLineSize(float size) {
        mLineSize = size;
    }

    @Override
    protected void filter(int[] px, int width, int height) {
        float[] lum = new float[px.length];
        for (int i = 0; i < px.length; i++) {
            lum[i] = luminance(px[i]);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int l = Math.max(0, x - 1), r = Math.min(width - 1, x + 1);
                int t = Math.max(0, y - 1) * width, b = Math.min(height - 1, y + 1) * width, m = y * width;
                float gx = lum[t + r] + 2 * lum[m + r] + lum[b + r] - lum[t + l] - 2 * lum[m + l] - lum[b + l];
                float gy = lum[b + l] + 2 * lum[b + x] + lum[b + r] - lum[t + l] - 2 * lum[t + x] - lum[t + r];
                float v = (float) Math.sqrt(gx * gx + gy * gy) * mLineSize;
                px[m + x] = argb(px[m + x] >>> 24, v, v, v);
            }
        }
    }
}
