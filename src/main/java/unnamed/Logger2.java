/*
 * Process-wide logger: getInstance lazily creates an AndroidLogger at DEBUG level unless setLogger
 * installed another logger first. Both calls share LOCK, so a set and a first get cannot
 * interleave. Subclasses implement one method per severity. AndroidLogger forwards each call to
 * android.util.Log only when its level passes the threshold given at construction. createTag
 * builds tags in a shared prefixed form.
 */
package unnamed;

import android.util.Log;

public abstract class Logger2 {
    public static final int MAX_TAG_LENGTH = 20;
    public static final Object LOCK = new Object();
    /**
     * volatile so that a value stored under LOCK is visible to any thread reading the field
     * directly.
     */
    public static volatile Logger2 instance = null;

    public Logger2(int minLoggingLevel) {
    }

    /**
     * Takes the lock on every call, not only the first, so a setLogger that races with the first
     * get either wins or replaces the default afterwards.
     */
    public static Logger2 getInstance() {
        synchronized(LOCK) {
            if (instance == null) {
                instance =
                  new AndroidLogger(Log.DEBUG);
            }

            return instance;
        }
    }

    public static void setLogger(Logger2 theLogger) {
        synchronized(LOCK) {
            instance = theLogger;
        }
    }

    /**
     * Prefixes WM- and keeps at most MAX_TAG_LENGTH characters: the 22-character tag
     * ThisIsAVeryLongTagName becomes WM-ThisIsAVeryLongTagNa, 23 characters, which is the
     * builder's initial capacity. A null tag throws NullPointerException.
     */
    public static String createTag(String tag) {
        int length = tag.length();
        StringBuilder sb = new StringBuilder(23);
        sb.append("WM-");
        if (length >= MAX_TAG_LENGTH) {
            sb.append(tag.substring(0, MAX_TAG_LENGTH));
        } else {
            sb.append(tag);
        }

        return sb.toString();
    }

    public abstract void verbose(String tag, String message);

    public abstract void debug(String tag, String message);

    public abstract void debug(String tag, String message, Throwable throwable);

    public abstract void info(String tag, String message);

    public abstract void info(String tag, String message, Throwable throwable);

    public abstract void warning(String tag, String message);

    public abstract void warning(String tag, String message, Throwable throwable);

    public abstract void error(String tag, String message);

    public abstract void error(String tag, String message, Throwable throwable);

    public static class AndroidLogger extends Logger2 {
        /**
         * A call logs only when its priority is at least this level; with the default Log.DEBUG,
         * verbose calls are dropped and debug through error are written.
         */
        public final int mLoggingLevel;

        public AndroidLogger(int loggingLevel) {
            super(loggingLevel);
            this.mLoggingLevel = loggingLevel;
        }

        @Override
        public void verbose(String tag, String message) {
            if (this.mLoggingLevel <= Log.VERBOSE) {
                Log.v(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message) {
            if (this.mLoggingLevel <= Log.DEBUG) {
                Log.d(tag, message);
            }
        }

        @Override
        public void debug(String tag, String message, Throwable throwable) {
            if (this.mLoggingLevel <= Log.DEBUG) {
                Log.d(tag, message, throwable);
            }
        }

        @Override
        public void info(String tag, String message) {
            if (this.mLoggingLevel <= Log.INFO) {
                Log.i(tag, message);
            }
        }

        @Override
        public void info(String tag, String message, Throwable throwable) {
            if (this.mLoggingLevel <= Log.INFO) {
                Log.i(tag, message, throwable);
            }
        }

        @Override
        public void warning(String tag, String message) {
            if (this.mLoggingLevel <= Log.WARN) {
                Log.w(tag, message);
            }
        }

        @Override
        public void warning(String tag, String message, Throwable throwable) {
            if (this.mLoggingLevel <= Log.WARN) {
                Log.w(tag, message, throwable);
            }
        }

        @Override
        public void error(String tag, String message) {
            // Error is the highest threshold checked, so only a level above Log.ERROR, such as
            // Log.ASSERT, silences it.
            if (this.mLoggingLevel <= Log.ERROR) {
                Log.e(tag, message);
            }
        }

        @Override
        public void error(String tag, String message, Throwable throwable) {
            if (this.mLoggingLevel <= Log.ERROR) {
                Log.e(tag, message, throwable);
            }
        }
    }
}
