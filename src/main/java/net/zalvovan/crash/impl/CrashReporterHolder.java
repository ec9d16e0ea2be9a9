/*
 * Builds the shared CrashReporterImpl once, when this class first loads.
 */
package net.zalvovan.crash.impl;

final class CrashReporterHolder
{
  static final CrashReporterImpl INSTANCE = new CrashReporterImpl((byte) 0);
}
