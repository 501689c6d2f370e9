package com.lantero.appchoiceness;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
