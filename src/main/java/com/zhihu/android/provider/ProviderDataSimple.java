/*
 * Holds a user's name and phone number and builds a key:value summary of them; subclasses reuse
 * the append helpers for their own fields.
 */
package com.zhihu.android.provider;

import android.text.TextUtils;

public class ProviderDataSimple {
    protected String name;

    protected String phone_no;
    public void setName(String name) {
        this.name = name;
    }


    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }


    public String getName() {
        return name;
    }

    public String getPhone_no() {
        return phone_no;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        append(sb, "name", name);
        append(sb, "phone_no", phone_no);
        return sb.toString();
    }


    /**
     * Skips null or empty values, so an object with no name and no phone prints as an empty
     * string.
     */
    protected void append(StringBuilder stringBuilder, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            stringBuilder.append(key).append(":").append(value)
                    .append(", ");
        }
    }

    /**
     * Always writes the pair, even for zero; int arguments widen to this overload.
     */
    protected void append(StringBuilder stringBuilder, String key, long value) {
        stringBuilder.append(key).append(":").append(value)
                .append(", ");
    }
}
