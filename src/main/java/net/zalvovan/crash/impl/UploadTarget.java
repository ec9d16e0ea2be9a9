/*
 * FILE is the only value a CrashUploader's getTarget can return other than null.
 */
package net.zalvovan.crash.impl;

public enum UploadTarget
{
  FILE
}
