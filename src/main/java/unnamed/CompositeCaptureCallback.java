/*
 * Fans each CaptureSessionHandle callback event out to a list of callbacks, and adapts a platform
 * CameraCaptureSession.StateCallback so it can sit in that list. Each composite method passes the
 * same handle and arguments to the callbacks in list order. An exception from one callback stops
 * delivery to the callbacks after it. The nested adapter unwraps the handle to its
 * CameraCaptureSession before forwarding and does nothing on onSessionFinished.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CompositeCaptureCallback extends CaptureSessionHandle.Callback {

    /**
     * Holds its own ArrayList filled from the constructor argument, so later changes to the
     * caller's list don't reach this composite. The field is public and mutable, though, so edits
     * made through it do change who is notified.
     */
    public final List<CaptureSessionHandle.Callback> callbacks = new ArrayList<>();

    public static CaptureSessionHandle.Callback of(CaptureSessionHandle.Callback... callbacks) {
        // The varargs array is wrapped by Arrays.asList and then copied by the constructor.
        // Calling it with no arguments gives a composite that ignores every event.
        return new CompositeCaptureCallback(Arrays.asList(callbacks));
    }

    public CompositeCaptureCallback(List<CaptureSessionHandle.Callback> callbacks) {
        this.callbacks.addAll(callbacks);
    }

    /**
     * Lets code built on raw CameraCaptureSession.StateCallback listeners take part in a
     * composite. Each forwarded event first takes the handle through
     * getSession().getCameraCaptureSession().
     */
    public static class CaptureStateCallbackAdapter extends CaptureSessionHandle.Callback {

        public final CameraCaptureSession.StateCallback callback;

        public CaptureStateCallbackAdapter(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }

        public CaptureStateCallbackAdapter(List<CameraCaptureSession.StateCallback> arguments) {
            // The platform callbacks are first merged into one by StateCallbacks.compose, and that
            // single merged callback is what gets wrapped.
            this(StateCallbacks.compose(arguments));
        }

        @Override
        public void onActive(CaptureSessionHandle s) {
            callback.onActive(s.getSession().getCameraCaptureSession());
        }

        @Override
        public void onCaptureQueueEmpty(CaptureSessionHandle s) {
            // This event and onSurfacePrepared go through static helpers instead of calling the
            // platform callback's method directly, unlike the other events.
            CaptureCallbacks.notifyCaptureQueueEmpty(callback, s.getSession().getCameraCaptureSession());
        }

        @Override
        public void onClosed(CaptureSessionHandle s) {
            callback.onClosed(s.getSession().getCameraCaptureSession());
        }

        @Override
        public void onConfigureFailed(CaptureSessionHandle s) {
            callback.onConfigureFailed(s.getSession().getCameraCaptureSession());
        }

        @Override
        public void onConfigured(CaptureSessionHandle s) {
            callback.onConfigured(s.getSession().getCameraCaptureSession());
        }

        @Override
        public void onReady(CaptureSessionHandle s) {
            callback.onReady(s.getSession().getCameraCaptureSession());
        }

        /**
         * Not forwarded: the wrapped platform callback never hears of this event.
         */
        @Override
        public void onSessionFinished(CaptureSessionHandle s) {

        }

        @Override
        public void onSurfacePrepared(CaptureSessionHandle s, Surface surface) {
            // The prepared surface is passed through unchanged, together with the unwrapped
            // session.
            Surfaces.notifySurfacePrepared(callback, s.getSession().getCameraCaptureSession(), surface);
        }
    }

    @Override
    public void onActive(CaptureSessionHandle session) {
        // Every fan-out method below loops the same way. With the list [a, b], a gets the event
        // before b, and if a throws, b never sees it.
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onActive(session);
        }
    }

    @Override
    public void onCaptureQueueEmpty(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onCaptureQueueEmpty(session);
        }
    }

    @Override
    public void onClosed(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onClosed(session);
        }
    }

    @Override
    public void onConfigureFailed(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onConfigureFailed(session);
        }
    }

    @Override
    public void onConfigured(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onConfigured(session);
        }
    }

    @Override
    public void onReady(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onReady(session);
        }
    }

    @Override
    public void onSessionFinished(CaptureSessionHandle session) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onSessionFinished(session);
        }
    }

    @Override
    public void onSurfacePrepared(CaptureSessionHandle session, Surface surface) {
        for (CaptureSessionHandle.Callback callback : callbacks) {
            callback.onSurfacePrepared(session, surface);
        }
    }
}
