// Stand-in for tv.danmaku.ijk.media.player.misc.IMediaDataSource of ijkplayer (not served): the
// interface a custom byte source implements to feed the player.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    /**
     * Copies up to size bytes from position into buffer at offset; -1 at the end of the data.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
