/*
 * Wraps an AssetFileDescriptor opened from a content Uri as an ijkplayer IMediaDataSource by
 * loading the whole file into memory and serving reads from that byte array. The player must call
 * getSize first, since that fills the array that readAt copies from. close releases the descriptor
 * and drops the cached bytes.
 */
package com.norvotro.alligator.framework.story.video.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class RawDataSourceProvider implements IMediaDataSource {
    private AssetFileDescriptor mDescriptor;
    private byte[] mMediaBytes;

    public RawDataSourceProvider(AssetFileDescriptor fileDescriptor) {
        mDescriptor = fileDescriptor;
    }

    /**
     * mMediaBytes is filled only by getSize, so getSize must run before any read. A position at or
     * past the end of the data returns -1 as end of data.
     */
    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        //没到最后
        if (position < mMediaBytes.length) {
            //最后部分数据
            if(size + position >= mMediaBytes.length) {
                //有多少能读多少
                int length = (int) (mMediaBytes.length-position);
                // When fewer bytes remain than were asked for, the count is cut to what remains,
                // and then also to the buffer's length. Example: with 100 bytes of data, position
                // 90 and size 20, length becomes 10, so 10 bytes are copied and 10 is returned.
                if(length > buffer.length){
                    length = buffer.length;
                }
                size = length;
            }
            System.arraycopy(mMediaBytes, (int) position, buffer, offset, size);
            return size;
        }

        return -1;
    }

    @Override
    public long getSize() throws IOException {
        long length = mDescriptor.getLength();
        // The file is read only once; later calls return the size without rereading.
        if (mMediaBytes == null) {
            mMediaBytes = readBytes(mDescriptor.createInputStream());
        }
        return length < 0 ? mMediaBytes.length : length;
    }

    @Override
    public void close() throws IOException {
        if (mDescriptor != null) {
            mDescriptor.close();
        }
        mDescriptor = null;
        mMediaBytes = null;
    }

    /***
     * 读取流
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // The stream is copied in 1024-byte chunks until read returns -1, so the array holds every
        // byte the descriptor yields.
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Returns null when the resolver throws FileNotFoundException, so callers must check for null
     * before handing the result to the player.
     */
    public static RawDataSourceProvider create(Context context, Uri uri) {
        try {
            ContentResolver resolver = context.getContentResolver();
            AssetFileDescriptor fileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
            return new RawDataSourceProvider(fileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
