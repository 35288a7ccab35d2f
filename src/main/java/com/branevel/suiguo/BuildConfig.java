package com.branevel.suiguo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
