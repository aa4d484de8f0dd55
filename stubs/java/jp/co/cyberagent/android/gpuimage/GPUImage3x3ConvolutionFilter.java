// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// a 3x3 convolution over the neighbouring pixels (edges repeat the border pixel).
package jp.co.cyberagent.android.gpuimage;

public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] mKernel = {0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};

    public void setConvolutionKernel(float[] kernel) {
        mKernel = kernel;
    }

    @Override
    protected void filter(int[] px, int width, int height) {
        int[] src = px.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    int sx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int sy = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int c = src[sy * width + sx];
                    r += mKernel[k] * ((c >> 16) & 0xff);
                    g += mKernel[k] * ((c >> 8) & 0xff);
                    b += mKernel[k] * (c & 0xff);
                }
                px[y * width + x] = argb(src[y * width + x] >>> 24, r, g, b);
            }
        }
    }
}
