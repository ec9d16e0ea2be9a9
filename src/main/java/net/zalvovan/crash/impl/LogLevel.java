package net.zalvovan.crash.impl;

/** In the order of android.util.Log's priorities, VERBOSE first. */
enum LogLevel
{
  V, D, I, W, E
}
