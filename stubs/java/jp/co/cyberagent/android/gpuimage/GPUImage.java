// Stand-in for GPUImage: the filters here work on the bitmap's pixels, so no OpenGL context is made.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImage {
	public GPUImage(Context context) {
	}
}
