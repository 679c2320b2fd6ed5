/**
 * Written by hand in place of the BuildConfig the Android build generates (this build has no
 * Android Gradle plugin); same fields and form.
 */
package org.octa.tallato;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "org.octa.tallato";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
