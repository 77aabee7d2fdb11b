/*
 * Integer ids for data-binding variables, letting binding code refer to a bound variable by
 * number.
 */
package com.norvotro.alligator.framework;

public class BR {
  public static final int _all = 0;
  public static final int isCheck = 2;
  public static final int mSnap = 1;
  public static final int message = 4;
  public static final int snap = 6;
  public static final int user = 5;
  public static final int viewModel = 3;
}
