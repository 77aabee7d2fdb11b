/*
 * Coordinates the GL thread with every video decoder thread through three counters and a
 * semaphore. Decoders register with addDecoder, each one raises the decoding count once, and the
 * GL thread waits until both counts match. For each frame, every decoder reports a finished frame
 * and blocks on the semaphore; the GL thread draws once all of them have reported, and
 * openNextFrame then releases one permit per decoder.
 */
package com.norvotro.mediaprocess.hardcode;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>
 * 同步辅助
 */
public class SynchronousState {

    AtomicInteger decoderCount = new AtomicInteger(0);//所有解码器总数
    AtomicInteger decodingCount = new AtomicInteger(0);//当前正在解码器总数
    AtomicInteger frameDecoderFinishCount = new AtomicInteger(0);//当前已经解码了一帧的解码器总数

    /**
     * Starts with no permits, so decoders block until the first openNextFrame.
     */
    private Semaphore lockFrame = new Semaphore(0);

    public void setDecoderCount(int count) {
        decoderCount.set(count);
    }

    public void increment() {
        decodingCount.incrementAndGet();
    }

    public void decrement() {
        decodingCount.decrementAndGet();
    }

    public boolean canRun() {
        return decodingCount.get() == decoderCount.get();
    }

    public void addDecoder() {
        decoderCount.incrementAndGet();
    }

    synchronized void decoderCurrentFrameFinish() {
        Log.e("frame_test", frameDecoderFinishCount.get() + "");
        frameDecoderFinishCount.incrementAndGet();
    }

    void waitForDecoderNextFrame() throws InterruptedException {
        Log.e("frame_test", "waitForDecoderNextFrame");
        lockFrame.acquire(1);
    }

    boolean canDrawFrame() {
        boolean result = frameDecoderFinishCount.get() == decoderCount.get();
        if (result) {
            // The count is cleared when the gate opens, so each frame needs a fresh report from
            // every decoder.
            frameDecoderFinishCount.set(0);
        }
        return result;
    }

    void openNextFrame() {
        Log.e("frame_test", "openNextFrame" + decoderCount.get());
        lockFrame.release(decoderCount.get());
    }
}
