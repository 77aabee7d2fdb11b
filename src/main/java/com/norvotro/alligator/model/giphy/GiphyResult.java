package com.norvotro.alligator.model.giphy;

import java.io.Serializable;
import java.util.List;

/**
 * A Giphy list answer (trending or search): the GIFs, where the page starts and how many it
 * holds, and the status (200 when fine).
 */
public class GiphyResult implements Serializable {

    private List<GifObject> data;
    private Pagination pagination;
    private Meta meta;

    public List<GifObject> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public Meta getMeta() {
        return meta;
    }

    public static class Pagination implements Serializable {
        private int offset;
        private int count;

        public int getOffset() {
            return offset;
        }

        public int getCount() {
            return count;
        }
    }

    public static class Meta implements Serializable {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
