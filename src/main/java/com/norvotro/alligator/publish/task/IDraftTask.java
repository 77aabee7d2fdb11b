/*
 * Contract for turning an edited draft into a media file. Callers set stickers, music, background,
 * filter, mute and draft model, then call process() for the output path and deleteTempFile() after
 * publishing. The boolean queries report whether the output or the source is video.
 */
package com.norvotro.alligator.publish.task;

import com.norvotro.alligator.edit.BgmWrap;
import com.norvotro.alligator.edit.EditDraftModel;
import com.norvotro.alligator.edit.Filter;
import com.norvotro.alligator.publish.exception.ProcessMediaException;
import com.norvotro.alligator.view.edit.ColorPickListView;
import com.norvotro.alligator.view.edit.WidgetBaseView;

import java.util.List;

public interface IDraftTask {

    String process() throws ProcessMediaException;

    void addStickList(List<WidgetBaseView> stickers);

    void addBgm(BgmWrap bgmWrap);

    void addBackGround(ColorPickListView.Background backGround);

    void addFilter(Filter filter);

    void deleteTempFile();

    boolean isVideo();

    boolean isImageVideo();

    boolean sourceIsVideo();

    void setMute(boolean muted);

    void setDraftModel(EditDraftModel draftModel);
}
