/*
 * Holds the app's custom permission names as string constants inside a nested permission class.
 */
package belrato.com.tp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="belrato.com.tp.permission.C2D_MESSAGE";
        public static final java.lang.String PAYMENT_BROADCAST_PERMISSION="belrato.com.tp.PAYMENT_BROADCAST_PERMISSION";        
    }
}
