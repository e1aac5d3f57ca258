/*
 * A mutable spin box model backed by DefaultComboBoxModel, which supplies storage, selection and
 * element changes; indexOf forwards to getIndexOf.
 */
package so.swing.model;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class DefaultSpinBoxModel extends DefaultComboBoxModel implements MutableSpinBoxModel {

  public DefaultSpinBoxModel() {
    super();
  }

  public DefaultSpinBoxModel(Object[] items) {
    super(items);
  }

  public DefaultSpinBoxModel(Vector v) {
    super(v);
  }

  public int indexOf( Object anObject ){
    return getIndexOf(anObject);
  }

}
