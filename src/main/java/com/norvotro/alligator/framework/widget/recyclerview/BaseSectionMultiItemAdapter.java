/*
 * Flattens sections into one list, each as a header followed by its items, for a multi-type
 * adapter. sectionMap keeps each SectionWrap by its sectionIndex, so a later page for a known
 * section is inserted after that section's items rather than appended. convert binds only Header
 * items, through convertHead.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSectionMultiItemAdapter<K extends BaseViewHolder> extends BaseQuickAdapter<Object , K> {
    private SparseArray<SectionWrap> sectionMap;

    public BaseSectionMultiItemAdapter() {
        super(new ArrayList<>());
        sectionMap = new SparseArray<>();
    }

    public void setNewSectionData(List<SectionWrap> dataList) {
        List<Object> allData = new ArrayList<>();
        // The map is cleared first, so this call replaces every section instead of merging.
        sectionMap.clear();
        for (SectionWrap wrap : dataList) {
            allData.add(wrap.header);
            allData.addAll(wrap.data());
            sectionMap.put(wrap.sectionIndex, wrap);
        }
        setNewData(allData);
    }

    public void addSectionData(List<SectionWrap> dataList) {
        List<Object> allData = new ArrayList<>();
        for (SectionWrap wrap : dataList) {
            // A known sectionIndex extends the stored wrap and inserts its items after that section.
            // Only new sections append a header and items to the list.
            if (sectionMap.get(wrap.sectionIndex) != null) {
                SectionWrap existing = sectionMap.get(wrap.sectionIndex);
                // If the header was added earlier in this same call, insertion goes into the
                // pending list; otherwise it goes into the adapter's live data. For example, a
                // header at 4 with 3 items gives insertion at 8. existing.addData must come after
                // this step, or the offset would count the new items twice.
                List<Object> target = allData.contains(existing.header) ? allData : getData();
                int position = target.indexOf(existing.header) + 1 + existing.data().size();
                target.addAll(position, wrap.data());
                existing.addData(wrap.data);
            } else {
                allData.add(wrap.header);
                allData.addAll(wrap.data());
                sectionMap.put(wrap.sectionIndex, wrap);
            }
        }
        addData(allData);
        notifyDataSetChanged();
    }

    @Override
    public void setNewData(@Nullable List<Object> data) {
        super.setNewData(data);
    }

    @Override
    protected void convert(K baseViewHolder, Object multiItem) {
        if (multiItem instanceof Header) {
            convertHead(baseViewHolder, (Header) multiItem);
        }
    }


    protected abstract void convertHead(K helper, Header item);

    /**
     * Section header row: title, text and action for an optional more link.
     */
    static class Header {
        String title;
        String moreStr;
        int moreAction;
        boolean hasMore;
    }
}
