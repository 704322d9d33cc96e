package com.lorvefen.stormthetrain;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
