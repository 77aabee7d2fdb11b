/*
 * A clickable span holding a url string; it draws without an underline and with a faint background
 * while pressed. A click is offered first to an optional proxy. If the proxy does not consume it,
 * a url starting with "@" opens ProfileActivity with the rest of the string as the user id, and
 * any other url does nothing.
 */
package com.norvotro.alligator.view.spanview;

import android.content.Intent;
import android.support.v4.graphics.ColorUtils;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.norvotro.alligator.R;
import com.norvotro.alligator.profile.ProfileActivity;
import com.norvotro.core.utils.ResUtils;

public class UrlClickableSpan extends ClickableSpan {
    private OnProxyClick clickProxy;
    private String url;
    private boolean press;
    private int linkColor;

    public UrlClickableSpan(String url) {
        this.url = url;
    }

    public void setPress(boolean press) {
        this.press = press;
    }

    @Override
    public void onClick(View widget) {
        if (clickProxy != null && clickProxy.onClick(this.url)) {
            return;
        }
        // E.g. "@abc" passes "abc" under the key "user_id".
        if (url.startsWith("@")) {
            String userId = url.substring(1, url.length());
            Intent intent = new Intent(widget.getContext(), ProfileActivity.class);
            intent.putExtra("user_id", userId);
            widget.getContext().startActivity(intent);
        }
    }

    public void onLongClick(TextView widget) {

    }

    public void setOnClickProxy(OnProxyClick clickProxy) {
        this.clickProxy = clickProxy;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        if (press) {
            // The tint is computed on first pressed draw and cached; alpha 20 of 255 gives a light
            // wash of the link color.
            if (linkColor == 0)
                linkColor = ColorUtils.setAlphaComponent(ResUtils.getColor(R.color.color_link_text), 20);
            ds.bgColor = linkColor;
        } else
            ds.bgColor = 0;
    }

    public interface OnProxyClick {
        boolean onClick(String url);
    }
}
