package VideoHandle;

/** Stand-in for EpMedia's editing callbacks (EpMedia, an ffmpeg wrapper, is not served). */
public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
