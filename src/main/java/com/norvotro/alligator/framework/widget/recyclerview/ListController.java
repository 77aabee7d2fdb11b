/*
 * Adapter built from a fixed set of items, each giving a layout id and a bind callback. Each
 * item's view type is its callback's hashCode, and the constructor registers that type with the
 * item's layout. convert simply runs the item's callback on the holder.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import com.norvotro.alligator.framework.widget.recyclerview.entity.MultiItemEntity;

import java.util.Arrays;

public class ListController extends BaseMultiItemQuickAdapter<ListController.ListItem, BaseViewHolder> {
    public ListController(ListItem... data) {
        super(Arrays.asList(data));
        for (ListItem item : data) {
            addItemType(item.type, item.layoutId);
        }
    }

    public static ListController list(ListItem... data) {
        return new ListController(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ListItem item) {
        item.bindView.bind(helper);
    }

    public interface BindView {
        void bind(BaseViewHolder helper);
    }

    public static class ListItem implements MultiItemEntity {
        private final int layoutId;
        private final BindView bindView;
        private final int type;

        public ListItem(int layoutId, BindView bindView) {
            this.layoutId = layoutId;
            this.bindView = bindView;
            // Items that share one BindView instance share a view type.
            this.type = bindView.hashCode();
        }

        @Override
        public int getItemType() {
            return type;
        }
    }
}
