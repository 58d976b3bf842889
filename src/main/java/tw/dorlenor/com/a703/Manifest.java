/*
 * Declares the app's custom permission names as string constants, including C2D_MESSAGE, which
 * guards MainActivity's login receiver.
 */
package tw.dorlenor.com.a703;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE  = "tw.dorlenor.com.a703.permission.C2D_MESSAGE" ;
        public final static String MAPS_RECEIVE = "tw.dorlenor.com.a703.permission.MAPS_RECEIVE";
    }
}
