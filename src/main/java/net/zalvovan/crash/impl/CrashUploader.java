package net.zalvovan.crash.impl;

/**
 * Handed in by the caller through setUploader. uploadNow runs when a crash has been written and the
 * uploader's target is FILE.
 */
public interface CrashUploader
{
  void start();

  UploadTarget getTarget();

  void uploadNow();
}
