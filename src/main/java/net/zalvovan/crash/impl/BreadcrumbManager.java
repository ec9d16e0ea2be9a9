package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The session's breadcrumbs, kept in memory; every later report carries them. */
enum BreadcrumbManager
{
  INSTANCE;

  private final List<String> breadcrumbs = new ArrayList<String>();

  synchronized void init(Context context) {
    this.breadcrumbs.clear();
  }

  /** Breadcrumbs are kept from init on, so there is nothing more to start. */
  void start() {
  }

  synchronized void add(String breadcrumb, BreadcrumbType type) {
    this.breadcrumbs.add(System.currentTimeMillis() + " " + type.name() + " " + breadcrumb);
  }

  synchronized List<String> list() {
    return new ArrayList<String>(this.breadcrumbs);
  }
}
