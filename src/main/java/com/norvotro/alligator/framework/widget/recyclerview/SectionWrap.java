package com.norvotro.alligator.framework.widget.recyclerview;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a {@link BaseSectionMultiItemAdapter}: its header, its items, and the index that
 * later pages of the same section are matched by.
 */
public class SectionWrap {

    BaseSectionMultiItemAdapter.Header header;
    final List<Object> data = new ArrayList<>();
    int sectionIndex;

    List<Object> data() {
        return data;
    }

    void addData(List<Object> more) {
        data.addAll(more);
    }
}
