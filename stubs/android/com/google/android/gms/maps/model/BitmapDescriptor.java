// Stand-in for Google's map renderer (see README "Map renderer stand-in"): a marker image, a
// bitmap, a drawable resource or the default pin of a hue.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The image as drawn: a resource is decoded, the default pin is a plain disc in its hue. */
    public Bitmap toBitmap(Context context) {
        if (bitmap == null && resourceId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        }
        if (bitmap == null) {
            int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.HSVToColor(new float[] {hue, 1f, 0.9f}));
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return bitmap;
    }
}
