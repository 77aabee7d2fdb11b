/*
 * Binds one snap cell: it loads the thumbnail with a screen-fitting transform and a cross-fade,
 * shows or hides a month and day tag, and adds a press-scale effect.
 */
package com.norvotro.alligator.profile.timeline;

import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseViewHolder;
import com.norvotro.alligator.model.Snap;
import com.norvotro.alligator.utils.DateUtils;
import com.norvotro.alligator.utils.transform.BitmapTransformToScreen;

import java.util.Calendar;

public class ProfileFeedViewHolder extends BaseViewHolder {

  public ProfileFeedViewHolder(View view) {
    super(view);
  }

  public void bindData(Snap snap) {
    Glide.with(getContext()).load(snap.getThumbnail())
        .apply(new RequestOptions().transform(new BitmapTransformToScreen()))
        .transition(new DrawableTransitionOptions().crossFade())
        .into(getImageView(R.id.imageView));

    if (snap.showTime) {
      getView(R.id.tag_parent).setVisibility(View.VISIBLE);
      long ptime = snap.getPtime_ms();
      Calendar c = DateUtils.getCalendar(ptime);
      int day = c.get(Calendar.DAY_OF_MONTH);
      // Calendar.MONTH counts from zero, hence the + 1 below: a January timestamp gives 0 and is
      // shown as 1 followed by the month suffix.
      int month = c.get(Calendar.MONTH);
      getTextView(R.id.tag_month).setText((month + 1) + "月");
      getTextView(R.id.tag_day).setText(day + "");
    } else {
      getView(R.id.tag_parent).setVisibility(View.GONE);
    }

    // The listener is set again on every bind and replaces the previous one; it shrinks the cell
    // to 95% on press and restores it on release or cancel.
    itemView.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        v.animate().scaleY(0.95f).scaleX(0.95f).setDuration(100).start();
      } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
        v.animate().scaleY(1f).scaleX(1f).setDuration(100).start();
      }
      // Returning false leaves the event unconsumed, so the item click still fires.
      return false;
    });
  }
}
