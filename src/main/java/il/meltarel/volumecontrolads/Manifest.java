/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package il.meltarel.volumecontrolads;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "il.meltarel.volumecontrol.permission.C2D_MESSAGE";
  }
}
