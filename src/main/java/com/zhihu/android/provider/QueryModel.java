/*
 * Names the account columns to request from the provider and turns the result into a ProviderData.
 * getStrings supplies the projection for the query. parseQuery reads values back by column name,
 * so the order of names in the array doesn't matter to parsing.
 */
package com.zhihu.android.provider;

import android.database.Cursor;

class QueryModel {
    private static final String ID = "_id";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String UID = "uid";
    public static final String NAME = "name";
    public static final String PHONE_NO = "phone_no";
    public static final String EMAIL = "email";
    public static final String GENDER = "gender";
    public static final String DESCRIPTION = "description";
    public static final String HEADLINE = "headline";
    public static final String EXTRAS = "extras";


    /**
     * Builds a new array on each call.
     */
    public static String[] getStrings() {
        return new String[]{ID, REFRESH_TOKEN, UID, NAME, PHONE_NO, EMAIL, GENDER, DESCRIPTION, HEADLINE, EXTRAS};
    }

    /**
     * Reads only the last row; with three rows, for instance, every value comes from the third. If
     * the cursor has no rows, moveToLast fails and null is returned, which ProviderHelper reports
     * as a data error.
     */
    public static ProviderData parseQuery(Cursor cursor) {
        int id_column = cursor.getColumnIndex(ID);
        int refresh_column = cursor.getColumnIndex(REFRESH_TOKEN);
        int uid_column = cursor.getColumnIndex(UID);
        int name_column = cursor.getColumnIndex(NAME);
        int phoneno_column = cursor.getColumnIndex(PHONE_NO);
        int email_column = cursor.getColumnIndex(EMAIL);
        int gender_column = cursor.getColumnIndex(GENDER);
        int desc_column = cursor.getColumnIndex(DESCRIPTION);
        int headline_column = cursor.getColumnIndex(HEADLINE);
        int extras_column = cursor.getColumnIndex(EXTRAS);
        if (cursor.moveToLast()) {

            cursor.getInt(id_column);
            String refreshToken = cursor.getString(refresh_column);
            long uid = cursor.getLong(uid_column);
            String userName = cursor.getString(name_column);
            String phoneNo = cursor.getString(phoneno_column);
            String email = cursor.getString(email_column);
            int gender = cursor.getInt(gender_column);
            String desc = cursor.getString(desc_column);
            String headline = cursor.getString(headline_column);
            String extras = cursor.getString(extras_column);
            // Every column value is copied into a new ProviderData, so the returned object no
            // longer needs the cursor once it is closed.
            ProviderData data = new ProviderData();
            data.setRefresh_token(refreshToken);
            data.setUid(uid);
            data.setName(userName);
            data.setPhone_no(phoneNo);
            data.setEmail(email);
            data.setGender(gender);
            data.setDescription(desc);
            data.setHeadline(headline);
            data.setExtras(extras);
            return data;

        } else {
            return null;
        }
    }
}
