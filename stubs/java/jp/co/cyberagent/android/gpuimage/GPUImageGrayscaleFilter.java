// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// each pixel becomes its luminance.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    protected int pixel(int c) {
        float y = luminance(c);
        return argb(c >>> 24, y, y, y);
    }
}
