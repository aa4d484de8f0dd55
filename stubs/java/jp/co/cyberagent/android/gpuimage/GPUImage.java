// Stand-in for the GPUImage library (jp.co.cyberagent.android.gpuimage, OpenGL ES filters): no GL renderer here;
// the pictures are filtered on the CPU, so the filter screen works on every device.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImage {

    /**
     * Whether filtered images can be shown: always, because this stand-in filters without OpenGL.
     */
    public static boolean supportsOpenGLES2(Context context) {
        return true;
    }
}
