/*
 * Names each reporter SDK with the class that CrittercismBridge loads by reflection to reach it.
 */
package net.zalvovan.crash.impl;

enum ReporterSdk
{
  CRITTERCISM("com.crittercism.app.Crittercism");

  final String className;

  ReporterSdk(String className) {
    this.className = className;
  }
}
