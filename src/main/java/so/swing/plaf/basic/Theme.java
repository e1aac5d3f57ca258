/*
 * Gives a theme its name; nothing else is asked of one.
 */
package so.swing.plaf.basic;

public interface Theme {

    String getName();
}
