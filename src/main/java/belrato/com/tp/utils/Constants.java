/*
 * Holds one compile-time boolean flag, which is implicitly public, static and final.
 */
package belrato.com.tp.utils;

public interface Constants {

    boolean IS_NEED_TO_SHOW_BUY = false;
}
