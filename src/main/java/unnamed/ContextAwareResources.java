/*
 * Resources wrapper that reports each drawable it loads, together with its resource id, to the
 * ResourceDrawableManager singleton for the owning context. The context is held only weakly, so
 * this wrapper does not keep it alive; once the context is collected, drawables are returned
 * without being reported.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextAwareResources extends ResourcesWrapper {
  public final WeakReference<Context> contextRef;

  public ContextAwareResources(Context context, Resources resources) {
    super(resources);
    this.contextRef = new WeakReference<>(context);
  }

  @Override
  public Drawable getDrawable(int i) {
    Drawable drawable = getWrappedDrawable(i);
    Context context = this.contextRef.get();
    // Let the drawable manager process the drawable only while the context is still alive
    if (drawable != null && context != null) {
      ResourceDrawableManager.getInstance().onDrawableLoaded(context, i, drawable);
    }
    return drawable;
  }
}
