/*
 * Base view holder whose convert method is an empty hook; subclasses override it to bind one item
 * of type T.
 */
package com.norvotro.alligator.framework.widget.recyclerview;

import android.view.View;

public class BaseMvViewHolder<T> extends BaseViewHolder {

    public BaseMvViewHolder(View view) {
        super(view);
    }

    protected void convert(T data) {

    }

}
