// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// darkens toward the corners between vignetteStart and vignetteEnd (distance from the centre, 0..1).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private float mStart = 0.3f;
    private float mEnd = 0.75f;

    public void setVignetteStart(float start) {
        mStart = start;
    }

    @Override
    protected void filter(int[] px, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width - 0.5f, dy = (y + 0.5f) / height - 0.5f;
                float t = (float) Math.sqrt(dx * dx + dy * dy);
                t = t <= mStart ? 0 : t >= mEnd ? 1 : (t - mStart) / (mEnd - mStart);
                t = t * t * (3 - 2 * t);
                int c = px[y * width + x];
                px[y * width + x] = argb(c >>> 24, ((c >> 16) & 0xff) * (1 - t), ((c >> 8) & 0xff) * (1 - t), (c & 0xff) * (1 - t));
            }
        }
    }
}
