package co.tallato;

/**
 * Written by hand in place of the BR class the data binding compiler generates for this package:
 * the same ids as the app's org.octa.tallato.BR.
 */
public class BR {
  public static final int _all = org.octa.tallato.BR._all;

  public static final int agency = org.octa.tallato.BR.agency;
  public static final int viewModel = org.octa.tallato.BR.viewModel;
  public static final int uiConfig = org.octa.tallato.BR.uiConfig;
}
