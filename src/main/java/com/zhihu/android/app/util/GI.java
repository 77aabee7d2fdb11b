/*
 * Declares gE, which EnA implements by returning its fixed int table.
 */
package com.zhihu.android.app.util;

@Deprecated
 public interface GI {

     int[] gE();
}
