/*
 * Shows a list of stories in a RecyclerView, with the user's own story (isMe) using one view type
 * and all other stories using another, each bound by its registered provider. A new list is diffed
 * against the current one through DiffCallBack, while an empty adapter takes the list directly.
 * Position 0 is treated as the own story: addUploadingSnap appends a pending snap there and
 * switches on the upload animation, stopUploadAnim switches it off, and deleteMySnap removes a
 * snap. notifyDataChange re-binds only the rows whose hasDiff flag is set, shifting each position
 * by the header count.
 */
package com.norvotro.alligator.newfeed;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import com.norvotro.alligator.feed.model.UploadingSnap;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.MultipleItemRvAdapter;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.model.Story;
import com.norvotro.alligator.publish.model.Draft;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends MultipleItemRvAdapter<Story, BaseViewHolder> {

    /**
     * View type codes returned by getViewType; each provider's viewType() returns one of them, so
     * the two must stay matched.
     */
    static final int ITEM_VIEW_ME = 0;
    static final int ITEM_VIEW_OTHER = 1;

    /**
     * Kept so the upload-animation flag can be toggled later; it is assigned in
     * registerItemProvider and stays null until that runs.
     */
    private StoryMeProvider meProvider;
    /**
     * One callback instance is reused for every diff, and it keeps references to the last old and
     * new lists it was given.
     */
    private DiffCallBack diffCallBack = new DiffCallBack();

    StoryAdapter() {
        super(null);
        finishInitialize();
    }

    @Override
    protected int getViewType(Story data) {
        if (data.isMe()) {
            return ITEM_VIEW_ME;
        }
        return ITEM_VIEW_OTHER;
    }

    @Override
    public void registerItemProvider() {
        // The assignment inside the call keeps a handle on the own-story provider while also
        // registering it.
        mProviderDelegate.registerProvider(meProvider = new StoryMeProvider());
        mProviderDelegate.registerProvider(new StoryOtherProvider());
    }


    @Override
    public void setNewData(@Nullable List<Story> data) {
        // The incoming list is copied, so the adapter never holds the caller's list, and a null
        // argument becomes an empty list.
        List<Story> newData;
        if (data != null) {
            newData = new ArrayList<>(data);
        } else {
            newData = new ArrayList<>();
        }
        // With nothing shown yet there is nothing to diff against, so the list is set in one step.
        if (isEmpty() || getData().size() == 0) {
            super.setNewData(newData);
        } else {
            setNewDataWithDiff(newData, diffCallBack.diff(getData(), newData));
        }
    }

    /**
     * Rebuilds the own story's snap list as a new list with the draft's UploadingSnap appended,
     * then re-binds row 0 whether or not that row is the own story; nothing happens when the list
     * is empty.
     */
    void addUploadingSnap(Draft draft) {
        if (getData().size() > 0) {
            Story myStory = getData().get(0);
            UploadingSnap uploadingSnap = new UploadingSnap(draft);
            if (myStory.isMe()) { // 只执行这个类型
                List<Snap> duplicatedSnaps;
                if (myStory.getSnaps() != null) {
                    duplicatedSnaps = new ArrayList<>(myStory.getSnaps());
                } else {
                    duplicatedSnaps = new ArrayList<>();
                }
                duplicatedSnaps.add(uploadingSnap);
                myStory.setSnaps(duplicatedSnaps);
                myStory.setSnaps_count(duplicatedSnaps.size());
                // If the story had no unseen snaps, the upload becomes the one to show: with 3
                // existing snaps, the count becomes 4 and the offset becomes 3, which points at
                // the new snap.
                if (!myStory.isHas_new()) {
                    myStory.setHas_new(true);
                    myStory.needShowSnap = uploadingSnap;
                    myStory.setFirst_snap_offset(myStory.getSnaps_count() - 1);
                }
                // The list of pending uploads is created lazily on the first upload, then appended
                // to on each call.
                List<UploadingSnap> uploadingSnapList = myStory.uploadingSnapList;
                if (uploadingSnapList == null) {
                    uploadingSnapList = new ArrayList<>();
                }
                uploadingSnapList.add(uploadingSnap);
                myStory.uploadingSnapList = uploadingSnapList;
                // Only sets the provider's flag; the animation appears when row 0 is re-bound
                // below.
                meProvider.showUploadAnim();
            }
            notifyItemChanged(0);
        }
    }

    /**
     * Compares the current list with itself: every row counts as the same item, and a row counts
     * as changed only when its hasDiff flag is set. Each reported position is offset by the header
     * count because DiffUtil positions are relative to the data.
     */
    public void notifyDataChange() {
        DiffThumbCallBack callBack = new DiffThumbCallBack();
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callBack.diff(getData()));
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + getHeaderLayoutCount(), count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + getHeaderLayoutCount(), count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + getHeaderLayoutCount(), toPosition + getHeaderLayoutCount());
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + getHeaderLayoutCount(), count, payload);
            }
        });
    }

    /**
     * Clears the provider's animation flag and re-binds row 0 so the avatar stops animating.
     */
    void stopUploadAnim() {
        meProvider.hideUploadAnim();
        notifyItemChanged(0);
    }

    /**
     * Finds the first snap in the own story that has the same id or is the same object, removes
     * it, lowers the snap count by one, and re-binds row 0. Nothing happens if the adapter is
     * empty or the story has no snap list.
     */
    void deleteMySnap(Snap snap) {
        if (getItemCount() > 0) {
            Story myStory = getItem(0);
            List<Snap> snaps = myStory.getSnaps();
            if (snaps != null) {
                // Deleting a pending upload also drops the snap marked for display.
                if (snap instanceof UploadingSnap) {
                    myStory.needShowSnap = null;
                }
                int index = -1;
                for (int i = 0; i < snaps.size(); i++) {
                    if (snap.getId().equals(snaps.get(i).getId()) ||
                            snap == snaps.get(i)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    snaps.remove(index);
                }
                myStory.setSnaps_count(myStory.getSnaps_count() - 1);
                notifyItemChanged(0);
            }
        }
    }


    /**
     * Diff rules for setNewData. Any two own stories count as the same item, and they never count
     * as changed. Other stories match by id, and they count as changed when they gain unseen snaps
     * or their thumbnail differs.
     */
    private static class DiffCallBack extends DiffUtil.Callback {

        private List<Story> newList;
        private List<Story> oldList;

        DiffCallBack diff(List<Story> oldList, List<Story> newList) {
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
            Story oldStory = oldList.get(oldItemPosition);
            Story newStory = newList.get(newItemPosition);
            // Null ids are read as empty strings, so two stories without ids match each other.
            String oldId = oldStory.getId() == null ? "" : oldStory.getId();
            String newId = newStory.getId() == null ? "" : newStory.getId();
            if (oldStory.isMe() && newStory.isMe()) {
                // Carries the snap marked for display over to the replacing own story, so a
                // refresh does not lose it.
                newStory.needShowSnap = oldStory.needShowSnap;
                return true;
            }
            return oldId.equals(newId);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Story oldStory = oldList.get(oldItemPosition);
            Story newStory = newList.get(newItemPosition);
            if (oldStory.isMe() && newStory.isMe()) {
                return true;
            }
            if (!oldStory.isHas_new() && newStory.isHas_new()) {
                return false;
            }
            // Null thumbnails are read as empty, so null and an empty string compare as equal.
            String oldThumb = oldStory.getThumbnail() == null ? "" : oldStory.getThumbnail();
            String newThumb = newStory.getThumbnail() == null ? "" : newStory.getThumbnail();
            if (oldThumb.equals(newThumb)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Same-list callback used by notifyDataChange; both sizes come from one list, so nothing is
     * inserted, removed or moved.
     */
    private static class DiffThumbCallBack extends DiffUtil.Callback {
        private List<Story> oldList;

        DiffThumbCallBack diff(List<Story> oldList) {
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
            Story story = oldList.get(oldItemPosition);
            if (story != null) {
                // The flag is cleared as it is read, so one mark causes exactly one re-bind.
                if (story.hasDiff) {
                    story.hasDiff = false;
                    return false;
                }
            }
            return true;
        }
    }
}
