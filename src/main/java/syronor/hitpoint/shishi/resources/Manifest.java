/*
 * Holds this package's custom C2D_MESSAGE permission name as a constant.
 */
package syronor.hitpoint.shishi.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="syronor.hitpoint.shishi.permission.C2D_MESSAGE";
    }
}
