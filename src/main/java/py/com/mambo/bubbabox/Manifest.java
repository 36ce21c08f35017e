/*
 * Holds the app's package-scoped C2D_MESSAGE permission name as a constant.
 */
package py.com.mambo.bubbabox;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="py.com.mambo.bubbabox.permission.C2D_MESSAGE";
    }
}
