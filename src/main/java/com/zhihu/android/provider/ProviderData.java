/*
 * Full account record read from the content provider. It adds the refresh token, uid and profile
 * fields to the name and phone kept by ProviderDataSimple. QueryModel fills it from the last
 * cursor row, and ProviderHelper hands it on after the token check.
 */
package com.zhihu.android.provider;

public class ProviderData
    extends ProviderDataSimple {
    /**
     * Gender codes; GENDER_NONE is the value held until setGender is called.
     */
    public static final int GENDER_NONE = -1;
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;

    private String refresh_token;

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public int getGender() {
        return gender;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadline() {
        return headline;
    }

    public String getExtras() {
        return extras;
    }


    private long uid;

    private String email;

    /**
     * Stays -1 unless setGender runs; QueryModel sets it from the cursor whenever it builds a
     * record.
     */
    private int gender = GENDER_NONE;

    private String description;

    private String headline;

    private String extras;

    @Override
    public String toString() {
        // Writes key:value pairs, each ending in a comma and a space, with the parent's name and
        // phone placed right after uid. uid and gender go through the long overload, so they are
        // always written (for example gender:-1, ), while null or empty strings are skipped.
        StringBuilder sb = new StringBuilder();
        append(sb, "refresh_token", refresh_token);
        append(sb, "uid", uid);
        sb.append(super.toString());
        append(sb, "email", email);
        append(sb, "gender", gender);
        append(sb, "description", description);
        append(sb, "headline", headline);
        append(sb, "extras", extras);
        return sb.toString();
    }
}
