/*
 * Int codes that tell apart three ad kinds: splash screen, pop-up and banner.
 */
package hk.syratro.hktaxidriver.model;

public class AdType {
    public static final int SPLASH_SCREEN = 1;
    public static final int POP_UP = 2;
    public static final int BANNER = 3;
}
