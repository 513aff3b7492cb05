/*
 * Wraps a TypedArray obtained from a Context and reads attribute values from it by index into the
 * attribute array given at creation. Colour state lists, drawables and fonts that refer to
 * resources go through ThemedResources, DrawableManager and FontResources, while every other read
 * passes straight to the TypedArray. The static factories obtain the array from a style resource
 * or from an AttributeSet, optionally with a default style attribute and resource. Callers read
 * what they need and then call recycle, after which the wrapped array must not be read.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

public class StyledAttributes {
  public final TypedArray typedArray;
  public final Context context;
  /**
   * Created on the first getFont call that finds a font resource and reused by later calls; no
   * other method touches it.
   */
  public TypedValue typedValue;

  public StyledAttributes(Context context, TypedArray typedArray) {
    this.context = context;
    this.typedArray = typedArray;
  }

  public static StyledAttributes fromResource(Context context, int resourceId, int[] attributes) {
    return new StyledAttributes(
        context, context.obtainStyledAttributes(resourceId, attributes));
  }

  public static StyledAttributes fromAttributes(Context context, AttributeSet set,
      int[] attributes) {
    return new StyledAttributes(context, context.obtainStyledAttributes(set, attributes));
  }

  public static StyledAttributes fromAttributes(Context context, AttributeSet set,
      int[] attributes, int defStyleAttr, int defStyleRes) {
    // defStyleAttr and defStyleRes supply values from the theme and from a style resource for
    // attributes the AttributeSet does not set.
    return new StyledAttributes(context,
        context.obtainStyledAttributes(set, attributes, defStyleAttr, defStyleRes));
  }

  public ColorStateList getColorStateList(int index) {
    if (typedArray.hasValue(index)) {
      // An id of 0 means the value is not a resource reference, such as an inline colour, so the
      // TypedArray reads it directly.
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        ColorStateList value = ThemedResources.getColorStateList(context, resourceId);
        // A null from ThemedResources also falls back to the TypedArray's own colour state list.
        if (value != null) {
          return value;
        }
      }
    }
    return typedArray.getColorStateList(index);
  }

  public Drawable getDrawable(int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        // Unlike getColorStateList, a null result here is returned as is rather than falling back
        // to the TypedArray.
        return ThemedResources.getDrawable(context, resourceId);
      }
    }
    // Reached for absent attributes and for values that are not resource references.
    return typedArray.getDrawable(index);
  }

  public Drawable getDrawableOrNull(int index) {
    if (typedArray.hasValue(index)) {
      int resourceId = typedArray.getResourceId(index, 0);
      if (resourceId != 0) {
        // Only resource references are resolved, through DrawableManager with its third argument
        // true; absent or inline values give null instead of a TypedArray lookup.
        return DrawableManager.get().getDrawable(context, resourceId, true);
      }
    }
    return null;
  }

  public Typeface getFont(int index, int style, FontResources.FontLoadCallback fontCallback) {
    // There is no hasValue check: an absent attribute and a value that is not a reference both
    // yield id 0, which gives null.
    int fontResourceId = typedArray.getResourceId(index, 0);
    if (fontResourceId == 0) {
      return null;
    }
    if (typedValue == null) {
      typedValue = new TypedValue();
    }
    // The shared typedValue is handed to FontResources as a reusable holder, so one instance
    // serves every font lookup.
    return FontResources.getFont(context, fontResourceId, typedValue, style, fontCallback);
  }

  public boolean getBoolean(int index, boolean defValue) {
    return typedArray.getBoolean(index, defValue);
  }

  public int getColor(int index, int defValue) {
    return typedArray.getColor(index, defValue);
  }

  public float getDimension(int index, float defValue) {
    return typedArray.getDimension(index, defValue);
  }

  public int getDimensionPixelOffset(int index, int defValue) {
    return typedArray.getDimensionPixelOffset(index, defValue);
  }

  public int getDimensionPixelSize(int index, int defValue) {
    return typedArray.getDimensionPixelSize(index, defValue);
  }

  public float getFloat(int index, float defValue) {
    return typedArray.getFloat(index, defValue);
  }

  public int getInt(int index, int defValue) {
    return typedArray.getInt(index, defValue);
  }

  public int getInteger(int index, int defValue) {
    return typedArray.getInteger(index, defValue);
  }

  public int getLayoutDimension(int index, int defValue) {
    return typedArray.getLayoutDimension(index, defValue);
  }

  public int getResourceId(int index, int defValue) {
    return typedArray.getResourceId(index, defValue);
  }

  public String getString(int index) {
    return typedArray.getString(index);
  }

  public CharSequence getText(int index) {
    return typedArray.getText(index);
  }

  public CharSequence[] getTextArray(int index) {
    return typedArray.getTextArray(index);
  }

  public boolean hasValue(int index) {
    return typedArray.hasValue(index);
  }

  /**
   * Returns the wrapped array itself, so recycling through either this wrapper or the returned
   * array affects both.
   */
  public TypedArray getTypedArray() {
    return typedArray;
  }

  /**
   * Returns the array to the system for reuse; no getter on this wrapper may be called afterwards.
   */
  public void recycle() {
    typedArray.recycle();
  }

}
