/*
 * Presents a local Draft as a Snap so it can appear among posted snaps while it uploads. The
 * constructor copies the media path, cover and creation time and sets the current user as author.
 * The id and upload state are read from the draft on each call, so they follow its later changes.
 */
package com.norvotro.alligator.feed.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.publish.model.Draft;
import com.norvotro.alligator.publish.model.PhotoDraft;
import com.norvotro.alligator.publish.model.VideoDraft;
import com.norvotro.alligator.store.AccountStore;

import java.util.ArrayList;

public class UploadingSnap extends Snap {

    public transient Draft draft;
    public transient Drawable coverBitmap;

    public long createTime;

    public UploadingSnap(@NonNull Draft draft) {
        this.draft = draft;
        // Drafts that are neither photo nor video leave the type unset.
        if (draft instanceof PhotoDraft) {
            setType("image");
        } else if (draft instanceof VideoDraft) {
            setType("video");
        }
        setRes_url(draft.finalMediaPath);
        coverBitmap = draft.getCoverBitmap();
        createTime = draft.createTime;
        setExpired_at(createTime);

        setAuthor(AccountStore.getCurrentUser());
        setViews(new ArrayList<>());
    }

    @Override
    public String getId() {
        return draft.getId();
    }

    @Override
    public long getPtime_ms() {
        return createTime;
    }

    public int getUploadState() {
        return draft.uploadState;
    }
}
