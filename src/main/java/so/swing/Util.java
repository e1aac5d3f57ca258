/*
 * Holds the package log level, read once at class load from the so.swing.logLevel system property,
 * and the size SButton scales toolbar icons to.
 */
package so.swing;

import java.awt.Component;

import so.util.DebugOutput;

public class Util {

  static int logLevel =
    DebugOutput.parseLevel(getLogLevel());

  private static String getLogLevel() {
    return System.getProperty("so.swing.logLevel");
  }

  public static int logLevel() {
    return logLevel;
  }

  private Util() {
  }

  public static boolean isLeftToRight(Component c) {
    return c.getComponentOrientation().isLeftToRight();
  }
  public static int ICON_SIZE_BUTTON = 24;

}
