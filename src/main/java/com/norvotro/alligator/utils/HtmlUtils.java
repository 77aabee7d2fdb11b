package com.norvotro.alligator.utils;

import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

import com.norvotro.alligator.model.User;
import com.norvotro.alligator.view.spanview.UrlClickableSpan;

import java.util.List;

/**
 * Turns the HTML of messages and texts into styled text whose links are UrlClickableSpans: an
 * href "@id" opens that user's profile, other hrefs go to the click proxy if one is given.
 */
public class HtmlUtils {

    public static Spanned htmlFormat(String html) {
        return htmlFormat(html, (UrlClickableSpan.OnProxyClick) null);
    }

    public static Spanned htmlFormat(String html, UrlClickableSpan.OnProxyClick clickProxy) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : builder.getSpans(0, builder.length(), URLSpan.class)) {
            UrlClickableSpan link = new UrlClickableSpan(urlSpan.getURL());
            link.setOnClickProxy(clickProxy);
            int start = builder.getSpanStart(urlSpan);
            int end = builder.getSpanEnd(urlSpan);
            int flags = builder.getSpanFlags(urlSpan);
            builder.removeSpan(urlSpan);
            builder.setSpan(link, start, end, flags);
        }
        return builder;
    }

    /**
     * Like htmlFormat(html), and each nickname of users found in the text that is not inside a
     * link yet becomes a link to that user's profile.
     */
    public static Spanned htmlFormat(String html, List<User> users) {
        SpannableStringBuilder builder = (SpannableStringBuilder) htmlFormat(html);
        if (users == null) {
            return builder;
        }
        String text = builder.toString();
        for (User user : users) {
            String nickname = user.getNickname();
            if (TextUtils.isEmpty(nickname)) {
                continue;
            }
            for (int start = text.indexOf(nickname); start >= 0; start = text.indexOf(nickname, start + nickname.length())) {
                int end = start + nickname.length();
                if (builder.getSpans(start, end, UrlClickableSpan.class).length == 0) {
                    builder.setSpan(new UrlClickableSpan("@" + user.getId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return builder;
    }
}
