// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// sharpness -4..4 (0 = unchanged) as a 3x3 convolution against the four neighbours.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImage3x3ConvolutionFilter {

    public void setSharpness(float sharpness) {
        setConvolutionKernel(new float[] {0f, -sharpness, 0f, -sharpness, 1f + 4f * sharpness, -sharpness, 0f, -sharpness, 0f});
    }
}
