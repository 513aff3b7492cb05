package unnamed;

import android.view.View;

import com.google.android.material.motion.MaterialBackAnimationHelper;

/** Material's back-progress animation of a view ({@link BackProgressBottomContainerHelper}). */
public abstract class BackAnimationHelper<V extends View> extends MaterialBackAnimationHelper<V> {
    public BackAnimationHelper(V view) {
        super(view);
    }
}
