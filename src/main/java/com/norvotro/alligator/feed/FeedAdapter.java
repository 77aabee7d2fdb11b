/*
 * Drives a grid of stories through a multi-type RecyclerView adapter, keeping a fixed header Story
 * at data index 0 and expecting the current user's story at index 1. setNewData puts the header in
 * front of the incoming list and either replaces the data outright or applies a DiffUtil result,
 * while notifyDataChange re-diffs the current list against itself using each story's hasDiff flag.
 * getViewType maps each story to one of the providers registered in registerItemProvider, and the
 * me and header providers are kept so that addUploadingSnap and setRecommendData can reach them.
 * addUploadingSnap and deleteMySnap edit the snaps of the story at index 1 in place and refresh
 * only that row.
 */
package com.norvotro.alligator.feed;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.view.ViewGroup;

import com.norvotro.alligator.feed.model.HeaderRecommendItem;
import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.utils.DisplayUtils;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.MultipleItemRvAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.core.utils.STools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedAdapter extends MultipleItemRvAdapter<Story,BaseViewHolder> {

    /**
     * Identity sentinel: getViewType compares by reference, so this one instance must stay at
     * index 0 across every data replacement.
     */
    private Story headerStory = new Story();
    private DiffCallBack diffCallBack = new DiffCallBack();

    /**
     * Half of the screen width minus 36dp: on a 1080 px screen at density 3, (1080 - 108) >> 1 =
     * 486, and itemHeight becomes 486 * 16 / 9 = 864.
     */
    private int itemWidth = (DisplayUtils.getScreenWidth()-STools.dip2px(36))>>1;
    private int itemHeight = itemWidth*16/9;
    /**
     * View type ids returned by getViewType.
     */
    static final int ITEM_VIEW_ME_NULL = 0;
    static final int ITEM_VIEW_OTHER_NULL = 1;
    static final int ITEM_VIEW_FEED = 2;
    static final int ITEM_VIEW_HEADER = 3;
    static final int ITEM_VIEW_ME = 4;

    private FeedRecommendHeader header;

    private FeedMeHolder holder;

    public FeedAdapter() {
        super(null);
        // Calls the base method directly, because the override below would put the header in front
        // again and leave two copies.
        super.setNewData(Arrays.asList(headerStory));
        finishInitialize();
    }

    @Override
    public void setNewData(@Nullable List<Story> data) {
        List<Story> newData;
        if (data != null){
            // Copies the list so that adding the header never changes the caller's list.
            newData = new ArrayList<>(data);
        }else {
            newData = new ArrayList<>();
        }
        newData.add(0,headerStory);
        // With no data or only the header there is nothing worth diffing, so the list is replaced
        // outright.
        if (isEmpty() || getData().size() == 1){
            super.setNewData(newData);
        }else {
            // The single DiffCallBack instance is reused; diff() rebinds its two lists and returns
            // it.
            setNewDataWithDiff(newData,diffCallBack.diff(getData(),newData));
        }

    }

    public void notifyDataChange(){
        // Old and new lists are the same list, so the diff reports only changes, namely the
        // stories whose hasDiff flag was set, and the callback clears each flag it reads.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffThumbCallBack().diff(getData()));
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                // Positions from the diff are data indices; adding the header layout count turns
                // them into adapter positions.
                notifyItemRangeInserted(position + getHeaderLayoutCount(),count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + getHeaderLayoutCount(),count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + getHeaderLayoutCount(),toPosition + getHeaderLayoutCount());
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + getHeaderLayoutCount(),count,payload);
            }
        });
    }

    @Override
    protected int getViewType(Story bean) {
        // Reference equality with headerStory, so another Story with equal fields is never treated
        // as the header.
        if (bean == headerStory){
            return ITEM_VIEW_HEADER;
        }else if (bean.isMe()){
            // A null snap list and an empty one are treated the same.
            if (bean.getSnaps() == null || bean.getSnaps().size() == 0){
                return ITEM_VIEW_ME_NULL;
            }else {
                return ITEM_VIEW_ME;
            }
        }else {
            if (bean.getSnaps() == null || bean.getSnaps().size() == 0){
                return ITEM_VIEW_OTHER_NULL;
            }else {
                return ITEM_VIEW_FEED;
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // the adapter's own header, loading, footer and empty views keep their height
        if (viewType != 273 && viewType != 546 && viewType != 819 && viewType != 1365){
            // Every other row, the recommend header row included, is forced to itemHeight, the
            // same value passed to FeedRecommendHeader below.
            baseViewHolder.itemView.getLayoutParams().height = itemHeight;
        }
        return baseViewHolder;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new FeedItemHolder());
        // Keeps the me provider so addUploadingSnap can call showUploadAnim; holder and header
        // stay null until this method runs.
        mProviderDelegate.registerProvider(holder = new FeedMeHolder());
        mProviderDelegate.registerProvider(new FeedNullMeHolder());
        mProviderDelegate.registerProvider(new FeedNullOtherHolder());
        mProviderDelegate.registerProvider(header = new FeedRecommendHeader(this,itemHeight));
    }

    public FeedRecommendHeader getHeader(){
        return header;
    }

    public void addUploadingSnap(Draft draft){
        // Needs the header plus at least one story; if index 1 is not the user's own story,
        // nothing is added but row 1 is still refreshed.
        if (getData().size() > 1){
            Story meStory = getData().get(1);
            UploadingSnap snap = new UploadingSnap(draft);
            if (meStory.isMe()){
                List<Snap> snaps;
                if (meStory.getSnaps() != null){
                    // Builds a new list and sets it back instead of adding to the story's current
                    // list.
                    snaps = new ArrayList<>(meStory.getSnaps());
                }else {
                    snaps = new ArrayList<>();
                }
                snaps.add(snap);
                meStory.setSnaps(snaps);
                meStory.setSnaps_count(snaps.size());
                // Only when no new snap was flagged: with 3 existing snaps the count becomes 4 and
                // first_snap_offset becomes 3, which points at the uploading snap.
                if (!meStory.isHas_new()){
                    meStory.setHas_new(true);
                    meStory.needShowSnap = snap;
                    meStory.setFirst_snap_offset(meStory.getSnaps_count()-1);
                }
                holder.showUploadAnim(snap);
                List<UploadingSnap> list = meStory.uploadingSnapList;
                // The upload list starts out null on a story and is created on the first upload.
                if (list == null)list = new ArrayList<>();
                list.add(snap);
                meStory.uploadingSnapList = list;
            }
            notifyItemChanged(1);
        }
    }

    public void setRecommendData(List<HeaderRecommendItem> data){
        header.setData(data);
    }

    /**
     * Reused across diffs and holds only references to the lists passed in last.
     */
    private static class DiffCallBack extends DiffUtil.Callback {

        private List<Story> oldList;
        private List<Story> newList;

        DiffCallBack diff(List<Story> oldList,List<Story> newList){
            this.oldList = oldList;
            this.newList = newList;
            return this;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Story old = oldList.get(oldItemPosition);
            Story now = newList.get(newItemPosition);
            // Null ids become "", so two stories that both lack an id count as the same item.
            String oldId = old.getId()== null?"":old.getId();
            String newId = now.getId()== null?"":now.getId();
            if (old.isMe() && now.isMe()){
                // Carries the pending snap over to the new me story, so a refresh does not drop
                // the snap that is waiting to be shown; this method therefore changes data as well
                // as comparing it.
                now.needShowSnap = old.needShowSnap;
                return true;
            }
            return oldId.equals(newId);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            Story old = oldList.get(oldItemPosition);
            Story now = newList.get(newItemPosition);
            // The me row is never redrawn by a list diff; addUploadingSnap and deleteMySnap
            // refresh it explicitly.
            if (old.isMe() && now.isMe()){
                return true;
            }
            // A story going from no new snaps to having new ones is always redrawn; the reverse
            // change falls through to the thumbnail check.
            if (!old.isHas_new() && now.isHas_new()){
                return false;
            }

            String oldThumb = old.getThumbnail() == null?"":old.getThumbnail();
            String nowThumb = now.getThumbnail() == null?"":now.getThumbnail();
            return oldThumb.equals(nowThumb);
        }
    }

    /**
     * Compares a list with itself, so items always match and content changes come only from the
     * hasDiff flags.
     */
    private static class DiffThumbCallBack extends DiffUtil.Callback{

        private List<Story> oldList;

        DiffThumbCallBack diff(List<Story> oldList){
            this.oldList = oldList;
            return this;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return oldList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return true;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Story old = oldList.get(oldItemPosition);
            // Reading the flag also clears it, so each marked story is reported once per
            // notifyDataChange.
            if (old != null && old.hasDiff){
                old.hasDiff = false;
                return false;
            }
            return true;
        }
    }

    public void deleteMySnap(Snap snap){
        // Returns early unless there is a row beyond the header.
        if (getItemCount() <= 1){
            return;
        }
        Story myStory = getItem(1);
        List<Snap> snapList = myStory.getSnaps();
        if (snapList != null){
            // Removing an uploading snap clears the pending snap to show, even if no matching
            // entry is found below.
            if (snap instanceof UploadingSnap){
                myStory.needShowSnap = null;
            }
            int index = -1;
            for (int i=0;i<snapList.size();i++) {
                // Matches by id or by identity; snap.getId() is called without a null check, so
                // the snap passed in must have an id.
                if (snap.getId().equals(snapList.get(i).getId()) || snap==snapList.get(i)){
                    index = i;
                    break;
                }
            }
            if (index >= 0){
                // Removes only the first match, directly from the story's own list, since no copy
                // is made here.
                snapList.remove(index);
            }
            notifyItemChanged(1);
        }
    }
}
