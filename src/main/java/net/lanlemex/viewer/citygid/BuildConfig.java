package net.lanlemex.viewer.citygid;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
