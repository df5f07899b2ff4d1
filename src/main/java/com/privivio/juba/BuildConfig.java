package com.privivio.juba;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
