/*
 * Plain holder for one audio input to compose: its source and PCM paths, weight and start offset.
 */
package com.norvotro.mediaprocess.audio;

public class ComposeInfo {
    /**
     *音频路径
     */
    public String audioPath;
    /**
     * pcm文件路径
     */
    public String pcmPath;
    /**
     * 叠加比重
     */
    public float weight;
    /**
     * 开始时间相对于整个时间的偏移，单位是秒
     */
    public float offsetSeconds;
}
