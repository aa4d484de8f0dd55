// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// a filter is a small class that changes the bitmap's pixels in plain Java. This base filter leaves them unchanged.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    /**
     * Returns a new bitmap with this filter applied to the source pixels.
     */
    public Bitmap applyTo(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        filter(px, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Changes the pixels in place; the default changes each pixel through {@link #pixel}. */
    protected void filter(int[] px, int width, int height) {
        for (int i = 0; i < px.length; i++) {
            px[i] = pixel(px[i]);
        }
    }

    protected int pixel(int argb) {
        return argb;
    }

    protected static int argb(int alpha, float r, float g, float b) {
        return (alpha << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float c) {
        return c < 0 ? 0 : c > 255 ? 255 : (int) (c + 0.5f);
    }

    protected static float luminance(int argb) {
        return 0.2125f * ((argb >> 16) & 0xff) + 0.7154f * ((argb >> 8) & 0xff) + 0.0721f * (argb & 0xff);
    }

    protected static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
