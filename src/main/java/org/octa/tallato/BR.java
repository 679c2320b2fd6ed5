package org.octa.tallato;

/**
 * Written by hand in place of the BR class the data binding compiler generates: the ids of the
 * layouts' variables and bindable properties.
 */
public class BR {
  public static final int _all = 0;

  public static final int alphaValue = 1;

  public static final int config = 2;

  public static final int emailError = 3;

  public static final int formattedLoginCredential = 4;

  public static final int model = 5;

  public static final int passwordError = 6;

  public static final int notification = 7;

  public static final int adapter = 8;

  public static final int agency = 9;

  /** The number FareCappingAdapter sets its rows' FareCappingBindingData under. */
  public static final int bindingData = 10;

  /** The id of the layouts' viewModel variable. */
  public static final int viewModel = 17;

  public static final int uiConfig = 11;
}
