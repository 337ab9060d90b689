package com.fendavel.legendshoppingapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.au.legend.sce";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SCE";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "2.0.8";
}
