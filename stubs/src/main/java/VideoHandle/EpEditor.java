package VideoHandle;

/**
 * Stand-in for EpMedia's editor (EpMedia, which runs ffmpeg through its native library, is not served;
 * the engine is not rebuilt). With no ffmpeg here, every job ends, on a thread of its own, in
 * {@link OnEditorListener#onFailure()}, and no output file is written.
 */
public class EpEditor {

    /** Where an edited video goes. */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        fail(listener);
    }

    /** Runs an ffmpeg command line; {@code duration} (ms) is the expected output length, for progress. */
    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        fail(listener);
    }

    private static void fail(final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        }, "EpEditor").start();
    }
}
