// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// emboss is a 3x3 convolution whose strength is the intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {

    public GPUImageEmbossFilter() {
        setIntensity(1f);
    }

    public void setIntensity(float intensity) {
        setConvolutionKernel(new float[] {-2f * intensity, -intensity, 0f, -intensity, 1f, intensity, 0f, intensity, 2f * intensity});
    }
}
