package unnamed;

// Trims stack traces to have maxFrames number of frames.
public class StackTraceTrimmer implements StackTraceTrimStrategy {

  public final int maxFrames;

  public StackTraceTrimmer(int maxLength) {
    maxFrames = maxLength;
  }

  @Override
  public StackTraceElement[] trim(StackTraceElement[] stacktrace) {
    if (stacktrace.length <= maxFrames) {
      return stacktrace;
    }

    int newLength = maxFrames;

    // Keep the top and the bottom of the stack and drop the frames in the middle.
    int frameCountTail = newLength / 2;
    // With an odd maxFrames the head gets the extra frame. Example: maxFrames 5 on 8 frames gives
    // tail 2 and head 3, keeping frames 0-2 and 6-7.
    int frameCountHead = newLength - frameCountTail;
    StackTraceElement[] trimmed = new StackTraceElement[newLength];
    System.arraycopy(stacktrace, 0, trimmed, 0, frameCountHead);
    int tailStart = stacktrace.length - frameCountTail;
    System.arraycopy(stacktrace, tailStart, trimmed, frameCountHead, frameCountTail);
    return trimmed;
  }
}
