/*
 * A MediaController whose playback, seek and setup calls all do nothing. The query methods return
 * a null screenshot and a zero duration, so callers get a controller that never plays media.
 */
package com.norvotro.alligator.view.story;

import android.graphics.Bitmap;

import com.norvotro.alligator.framework.story.listener.MediaController;
import com.norvotro.alligator.framework.story.listener.ViewController;

public class DefaultMediaController implements MediaController
{
    @Override
    public void setupAndStart(String url)
    {

    }

    @Override
    public void setMute(boolean isMute)
    {
    }

    @Override
    public void setViewController(ViewController viewController)
    {
    }

    @Override
    public Bitmap doScreenShot()
    {
        // Callers must handle null, since no frame is ever captured.
        return null;
    }

    @Override
    public void seekTo(long progress)
    {

    }

    @Override
    public long getDuration()
    {
        // Always zero, since nothing is ever loaded.
        return 0;
    }

    @Override
    public void release()
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void replay()
    {
    }

    @Override
    public void setUrl(String url)
    {

    }

    @Override
    public void start()
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }
}
