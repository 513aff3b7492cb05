/*
 * Picks the Canvas.saveLayerAlpha overload that fits the running platform and returns its save
 * count, which callers later pass to restoreToCount.
 */
package unnamed;

import android.graphics.Canvas;
import android.os.Build;

public class CanvasCompat {
	/**
	 * Uses the flag-based Canvas.saveLayerAlpha() overload on API 21 and lower.
	 */
	@SuppressWarnings("deprecation")
	public static int saveLayerAlpha(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
		// The comparison is strict, so API 22 and up take the overload that has no flags argument.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
		} else {
			return canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
		}
	}
}
