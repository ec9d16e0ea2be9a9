package net.zalvovan.crash.impl;

import java.util.HashMap;

/**
 * When each handled-exception message, keyed by its hashCode, was reported.
 */
final class CrashTimeMap extends HashMap<Object, Object>
{
  CrashTimeMap(CrashReporterImpl reporter) {}
}
