/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package il.meltarel.volumecontrol;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="il.meltarel.volumecontrol.permission.C2D_MESSAGE";
  }
}
