// Stand-in for com.zhihu.sdk.share.Pin of the Zhihu share SDK (not served): a link post to share
// to Zhihu, with its title and thumbnail.
package com.zhihu.sdk.share;

public final class Pin {
    public final String title;
    public final String url;
    public final String thumbnail;

    private Pin(Builder builder) {
        title = builder.title;
        url = builder.url;
        thumbnail = builder.thumbnail;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String title;
        private String url;
        private String thumbnail;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder thumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
            return this;
        }

        public Pin build() {
            return new Pin(this);
        }
    }
}
