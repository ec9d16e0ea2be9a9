/*
 * Crash kinds, coded in reports by their declaration position.
 */
package net.zalvovan.crash.impl;

public enum CrashType
{
  JAVA_UNCHECKED, JAVA_CHECKED, UNITY_UNCHECKED, UNITY_CHECKED, NDK, ANR;

  /** The report's "type" value. */
  static String toCode(CrashType type) {
    // JAVA_UNCHECKED gives "0" and ANR "5"; reordering the constants shifts the codes.
    return Integer.toString(type.ordinal());
  }
}
