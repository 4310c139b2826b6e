/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package quavelin.Reader;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "quavelin.Reader.permission.C2D_MESSAGE";
  }
}
