// Stand-in for GPUImage (shrunk name jp.co.cyberagent.android.gpuimage.a_2): the filters here work on the bitmap's pixels, so no OpenGL context is made.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class a_2 {
	public a_2(Context context) {
	}
}
