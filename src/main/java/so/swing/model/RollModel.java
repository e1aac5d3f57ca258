/*
 * A spin box model with a roll method taking a boolean direction.
 */
package so.swing.model;

public interface RollModel extends SpinBoxModel {

  public Object roll( boolean dir );

}
