package net.zalvovan.crash.impl;

/** Runs one task off the calling thread. */
final class BackgroundThread extends Thread
{
  private Runnable task;

  void setTask(Runnable task) {
    this.task = task;
  }

  @Override
  public void run() {
    this.task.run();
  }
}
