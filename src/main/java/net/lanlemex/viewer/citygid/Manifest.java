/*
 * Declares string constants for the two custom permission names scoped to this package.
 */
package net.lanlemex.viewer.citygid;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.lanlemex.viewer.citygid.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="net.lanlemex.viewer.citygid.permission.MAPS_RECEIVE";
  }
}
