/*
 * Tag codes; the tests expect TAG "1" after an OutOfMemoryError and "2" for native crashes.
 */
package net.zalvovan.crash.impl;

enum CrashTag
{
  VM_OUT_OF_MEMORY(1), NATIVE_OUT_OF_MEMORY(2);

  final int code;

  CrashTag(int code) {
    this.code = code;
  }
}
