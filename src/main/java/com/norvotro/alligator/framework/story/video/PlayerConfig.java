/*
 * Immutable playback options made through Builder. Each builder setter only turns its option on,
 * so a built config holds true exactly for the calls made, and build copies both flags into final
 * fields.
 */
package com.norvotro.alligator.framework.story.video;

/**
 * How an {@link IjkVideoView} plays: looping and hardware decoding, both off unless asked for.
 */
public class PlayerConfig {

    /**
     * Package-private, so classes in this package read the flags directly instead of through
     * getters.
     */
    final boolean isLooping;
    final boolean enableMediaCodec;

    private PlayerConfig(Builder builder) {
        isLooping = builder.isLooping;
        enableMediaCodec = builder.enableMediaCodec;
    }

    public static class Builder {
        private boolean isLooping;
        private boolean enableMediaCodec;

        public Builder setLooping() {
            isLooping = true;
            return this;
        }

        public Builder enableMediaCodec() {
            enableMediaCodec = true;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
