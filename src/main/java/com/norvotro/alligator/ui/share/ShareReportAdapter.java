/*
 * Shows a single report row whose label switches from the report text to the reported text once a
 * reason is picked. Tapping the row opens a bottom dialog listing reasons from report_array. The
 * choice goes to shareAction.report, then the row is redrawn and the bottom bar is shown.
 */
package com.norvotro.alligator.ui.share;

import android.content.Context;

import com.norvotro.alligator.R;
import com.norvotro.alligator.framework.widget.recyclerview.BaseMvViewHolder;
import com.norvotro.alligator.framework.widget.recyclerview.SectionItemLoadAdapter;
import com.norvotro.alligator.view.BottomDialog;
import com.norvotro.alligator.view.story.sharebottom.BottomShareAction;
import com.norvotro.core.utils.ResUtils;

public class ShareReportAdapter extends SectionItemLoadAdapter<Integer, BaseMvViewHolder<Integer>> {
  private final IShareAction shareAction;
  private final BottomShareAction bottomAction;
  /**
   * One flag covers the whole adapter, which works because the fragment gives this section exactly
   * one row.
   */
  private boolean isReport;

  public ShareReportAdapter(IShareAction shareAction, BottomShareAction bottomBtnView) {
    super(R.layout.item_share);
    this.shareAction = shareAction;
    this.bottomAction = bottomBtnView;
  }

  @Override
  public void convert(final BaseMvViewHolder<Integer> baseViewHolder, final Integer item,
      int position) {
    baseViewHolder.getImageView(R.id.item_user_avatar).setImageDrawable(ResUtils.getDrawable(R.drawable.ic_report));
    baseViewHolder.getTextView(R.id.item_user_name)
        .setText(isReport ? ResUtils.getString(R.string.reported) : ResUtils.getString(R.string.report));
    baseViewHolder.getTextView(R.id.item_btn_send)
        .setText(ResUtils.getString(R.string.report));
    baseViewHolder.getTextView(R.id.item_btn_send)
            .setBackgroundTintList(ResUtils.getColorStateList(R.color.follow_btn_yellow_bg_selected));
    baseViewHolder.getTextView(R.id.item_btn_send)
        .setSelected(isReport);
    baseViewHolder.itemView
        .setOnClickListener(view -> showReportDialog(baseViewHolder.getContext(),
            baseViewHolder.getAdapterPosition()));
  }

  /**
   * adapterPosition is read when the row is tapped and reused when a reason is chosen. which
   * indexes the same strings array shown as the items, and cancel closes the dialog before the row
   * is redrawn.
   */
  private void showReportDialog(Context context, int adapterPosition) {
    final CharSequence[] strings = ResUtils.getStringArray(R.array.report_array);
    new BottomDialog.Builder(context)
        .items(strings)
        .itemClickListener((dialog, which) -> {
          shareAction.report(strings[which].toString());
          isReport = true;
          dialog.cancel();
          notifyItemChanged(adapterPosition);
          bottomAction.showBottomBtn();
        })
        .fullScreen()
        .show();
  }
}
