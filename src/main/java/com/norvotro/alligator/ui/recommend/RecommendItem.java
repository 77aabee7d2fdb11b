/*
 * A row of the recommend list: a RecommendUser, a section title, an invite row or an empty row.
 * getItemType returns type, which the adapter maps to a layout, and each constructor sets only the
 * fields its row kind uses.
 */
package com.norvotro.alligator.ui.recommend;

import com.norvotro.alligator.framework.widget.recyclerview.entity.SectionMultiEntity;
import com.norvotro.alligator.model.RecommendUser;

public class RecommendItem extends SectionMultiEntity<RecommendUser> {

	public static final int ACTION_WEIXIN=0;

	public static final int ACTION_WEIXIN_TL=1;

	public static final int ACTION_QQ=2;

	public static final int ACTION_QQ_QZONE=3;

	public static final int ACTION_ZHIHU=4;

	public static final int TYPE_HEADER=0;
	public static final int TYPE_USER=1;
	public static final int TYPE_EMPTY=2;

	public int action;
	public String msg;
	public int icon;
	public int type;

	@Override
	public int getItemType() {
		return type;
	}


	public RecommendItem(RecommendUser item) {
		super(item);
		this.type = TYPE_USER;
	}

	public RecommendItem(int type) {
		super(null);
		this.type = type;
	}

	/**
	 * Section title row. type is not set here, so it keeps Java's default of 0.
	 */
	public RecommendItem(boolean isHeader, String header) {
		super(isHeader, header);
	}

	public RecommendItem(int icon, String msg, int action) {
		super(null);
		this.msg = msg;
		this.icon = icon;
		this.action = action;
		this.type = TYPE_HEADER;
	}
}
