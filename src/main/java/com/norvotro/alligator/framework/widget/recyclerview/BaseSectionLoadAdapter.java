/*
 * Combines several SectionItemLoadAdapter sections into one flat adapter list. Sections are held
 * in a SparseArray keyed by the index given to addItemAdapter, and their order in the list follows
 * key order. Every position lookup walks the sections in that order, adding up getItemCount to
 * find the section and its local position. View types carry the section's slot, so
 * onCreateDefViewHolder can send holder creation back to the right section. notifyItemAdapter
 * rebuilds the flat list from each section's allData and diffs it against the current data.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import android.support.v7.util.DiffUtil;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseSectionLoadAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    /**
     * Multiplier that puts the section slot into the view type, so section-local view types must
     * stay below 100. For example, slot 1 with local type 3 becomes 203.
     */
    private static final int BASE_INDEX = 100;
    private List<Object> dataList;
    private SparseArray<SectionItemLoadAdapter> adapterSparseArray;

    public BaseSectionLoadAdapter() {
        super(null);
        dataList = new ArrayList<>();
        adapterSparseArray = new SparseArray<>();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // Finds the owning section from the holder's position. With section counts 2 and 3,
        // position 3 falls in [2,5), so the second section binds local position 1.
        int index = baseViewHolder.getAdapterPosition();
        int start = 0;
        for (int i = 0; i < adapterSparseArray.size(); i++) {
            SectionItemLoadAdapter adapter = adapterSparseArray.valueAt(i);
            int end = start + adapter.getItemCount();
            if (index >= start && index < end) {
                adapter.convertParent(baseViewHolder, o, index - start);
            }
            start = end;
        }
    }

    /**
     * Re-using a key replaces that section. A section's slot in the view type is its rank in key
     * order, not the key itself.
     */
    public void addItemAdapter(int index, SectionItemLoadAdapter adapter) {
        adapterSparseArray.put(index, adapter);
        adapter.index = index;
        adapter.bindAdapter(this);
    }

    @Override
    protected BaseMvViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Reverses the encoding: 203 gives i = 2, which selects valueAt(1) with local type 3.
        int i = viewType / BASE_INDEX;
        SectionItemLoadAdapter sectionParentAdapter = adapterSparseArray.valueAt(i - 1);
        return sectionParentAdapter.createBaseViewHolder(parent, viewType % BASE_INDEX);
    }

    @Override
    protected int getDefItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < adapterSparseArray.size(); i++) {
            SectionItemLoadAdapter adapter = adapterSparseArray.valueAt(i);
            int end = start + adapter.getItemCount();
            if (position >= start && position < end) {
                // (section slot + 1) * BASE_INDEX plus the section's own view type
                return adapter.getItemViewType(position - start) + (i + 1) * BASE_INDEX;
            }
            start = end;
        }
        // Positions past every section fall back to the base view type.
        return super.getDefItemViewType(position);
    }

    void notifyItemAdapter() {
        // The list is cleared before each rebuild, so it holds exactly the concatenated allData of
        // the sections, in key order.
        dataList.clear();
        for (int i = 0; i < adapterSparseArray.size(); i++) {
            SectionItemLoadAdapter adapter = adapterSparseArray.valueAt(i);
            dataList.addAll(adapter.allData);
        }
        setNewDataWithDiff(new ArrayList<>(dataList), new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return mData == null ? 0 : mData.size();
            }

            @Override
            public int getNewListSize() {
                return dataList.size();
            }

            @Override
            public boolean areItemsTheSame(int i, int i1) {
                Object oldItem = mData == null ? null : mData.get(i);
                Object newItem = dataList.get(i1);
                // Items are matched by identity, not equals, so an equal but new object counts as
                // a removal plus an insertion.
                return oldItem == newItem;
            }

            @Override
            public boolean areContentsTheSame(int i, int i1) {
                Object oldItem = mData == null ? null : mData.get(i);
                Object newItem = dataList.get(i1);
                // A MoreInfo instance that stays in place is rebound only while its needRefresh
                // flag is set.
                if (oldItem == newItem && newItem instanceof SectionItemLoadAdapter.MoreInfo) {
                    return !((SectionItemLoadAdapter.MoreInfo) newItem).needRefresh;
                }
                return true;
            }
        });
    }
}
