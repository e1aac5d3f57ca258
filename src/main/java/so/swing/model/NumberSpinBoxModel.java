/*
 * Presents the integers from min to max in steps as a list without storing them; each element is
 * computed from its index.
 */
package so.swing.model;

import javax.swing.AbstractListModel;

public class NumberSpinBoxModel extends AbstractListModel implements SpinBoxModel {

  private int min, max, step;
  private boolean lastSpaceOK = true;
  private int size;
  private Object selectedObject;

  public NumberSpinBoxModel(int min, int max){
    this(min, max, 1 );
  }
  public NumberSpinBoxModel(int min, int max, int step){
    // The bounds are swapped when given in reverse order, and the step is at least 1.
    this.min  = Math.min(min,max);
    this.max  = Math.max(min,max);
    this.step = Math.max(1,step);
    init();
  }
  protected void init(){
    lastSpaceOK = true;
    // With min 0, max 10 and step 3: 10/3 is 3, and 3*3 falls short of 10, so one slot is added
    // for the remainder, then one more for the first value, giving 5 elements: 0,3,6,9,10.
    size = max - min;
    if ( step != 1 ){
      size /= step;
      if ( size * step < (max-min) ){
        lastSpaceOK = false;
        size++;     // plus last space (max-smth.)
      };
    }
    size++;       // plus last value
  }
  public void setSelectedItem(Object anItem) {
    selectedObject = anItem;
  }
  public Object getSelectedItem() {
    return selectedObject;
  }
  public int getSize() {
    return size;
  }
  public Object getElementAt(int index) {
    int value = min + index * step;
    // The last element is clamped to max, which is how 10 follows 9 in a step-3 range.
    return compute(Math.min(value,max));
  }
  protected Number compute( int x ){
    // A hook for subclasses to return another Number type.
    return new Integer(x);
  }
  public int indexOf( Object anObject ){
    int value = 0;
    if ( anObject instanceof Number ){
      value = ((Number)anObject).intValue();
    }else
    if ( anObject instanceof String ){
      try{
        value = Integer.parseInt( (String)anObject );
      }catch (NumberFormatException e){
        return -1;
      }
    } else
      return -1;
    // Values outside the range are clamped to its ends.
    if ( value < min ) value = min; else
      if ( value > max ) value = max;
    int index = (value-min) / step;
    // Values between steps round up: with min 0 and step 3, value 7 gives index 3, the element 9.
    if ( ((value-min) % step) != 0 ) index++;
    return index;
  }

}
