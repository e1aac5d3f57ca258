package so.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Реализация JTable с поддержкой JScrollPane.<p>
 */
public class KTablePanel extends JPanel {

  /**
   * ScrollPane для {@link #table}.
   */
  private transient KScrollPane scrollPane;
  
  private transient JTable table;
	
  private transient boolean showTableHeader = true;
  
  /**
   * Создание объекта Таблица, с указанной внутренней таблицей.<br>
   * @param table таблица для обертки.
   */
  public KTablePanel(JTable table) {
    // addImpl is called directly, past any add override, to put the scroll pane in the centre.
    super.setLayout(new BorderLayout());
    this.table = table;
    scrollPane = new KScrollPane(table);
    super.addImpl(scrollPane, BorderLayout.CENTER, -1);
  }

  /**
   * Конструктор создает таблицу с пустым контекстом
   */
  public KTablePanel() {
    // Every constructor ends in KTablePanel(JTable). The other constructors build a plain JTable,
    // not a KTable.
    this(new JTable());
  }
	
  public KTablePanel(TableModel dataModel) {
    this(dataModel, null, null);
  }
 
  public KTablePanel(TableModel dataModel, TableColumnModel columnModel) {
    this(dataModel, columnModel, null);
  }
  
  public KTablePanel(TableModel dataModel, TableColumnModel columnModel, ListSelectionModel selectionModel) 	{
    this(new JTable(dataModel, columnModel, selectionModel));
  }
 
  public KTablePanel(int numRows, int numColumns) {
    this(new JTable(numRows, numColumns));
  }
  
  public KTablePanel(Vector rowData, Vector columnNames)	{
    this(new JTable(rowData, columnNames));
  }    

  public KTablePanel(Object[][] rowData, Object[] columnNames) {
    this(new JTable(rowData, columnNames));
  }

	/**
	 * Получить внутреннюю таблицу.
	 * @return таблицу.
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * @return ScrollPane, в который обернута таблица.
	 */
	public KScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * @return true, если заголовок таблицы показывается.<br>
	 * @see #setShowTableHeader(boolean)
	 */
	public boolean isShowTableHeader() {
		return showTableHeader;
	}

	/**
	 * изменить режим - показывать заголовок таблицы или нет.<br>
	 * @param showTableHeader - нужно ли показывать заголовок.<br>
	 */
	public void setShowTableHeader(boolean showTableHeader) {
		if(this.showTableHeader!=showTableHeader) {
			this.showTableHeader = showTableHeader;
			// A fresh header is built from the current column model. Changing the column model
			// later does not update this header.
			if( showTableHeader )
				table.setTableHeader(new JTableHeader(table.getColumnModel()));
			else
			  table.setTableHeader(null);
			scrollPane.setColumnHeaderView(table.getTableHeader());
		  revalidate();
		  repaint();
		}
	}

  public TableColumnModel getColumnModel() {
    return table.getColumnModel();
  }
  
  public TableModel getModel() {
    return table.getModel();
  }

  public void setModel(TableModel model) {
    table.setModel(model);
  }

  /**
   * Передача на внутренние объекты.
   * Проверки на null нужны, так как метод может вызываться
   * до создания внутренних объектов.
   */
  @Override
  public void setForeground(Color c) {
  	if(table!=null)
  		table.setForeground(c);
  	if(scrollPane!=null)
  		scrollPane.setForeground(c);
    super.setForeground(c);
  }

  /**
   * Передача на внутренние объекты.
   * Проверки на null нужны, так как метод может вызываться
   * до создания внутренних объектов.
   */
  @Override
  public void setBackground(Color c) {
  	if(table!=null)
  		table.setBackground(c);
  	if(scrollPane!=null)
  		scrollPane.setBackground(c);
    super.setBackground(c);
  }

  /**
   * Передача на внутренние объекты.
   * Проверки на null нужны, так как метод может вызываться
   * до создания внутренних объектов.
   */
  @Override
  public void setOpaque(boolean isOpaque) {
  	if(table!=null)
  		table.setOpaque(isOpaque);
  	if(scrollPane!=null)
  		scrollPane.setOpaque(isOpaque);
    super.setOpaque(isOpaque);
  }
  
  /**
   * Передача на внутреннюю таблицу.
   */
  @Override
  public void setEnabled(boolean b) {
    super.setEnabled(b);
    // Unlike the setters above, there is no null check here, so calling this before the table is
    // set throws a NullPointerException.
    table.setEnabled(b);
  }
  
  /**
   * Реальная рамка, для вычисления реального размера.
   */
  private Border realBorder;
  
  /**
   * Установить рамку, реальну.
   * @param border устанавливаемая рамка.
   */
  public void setRealBorder(Border border) {
    realBorder = border;
    invalidate();
  }
  
  @Override
  public Dimension getPreferredSize() {
    Dimension retval = super.getPreferredSize();
    // The preferred size grows or shrinks by how much the real border's insets differ from the
    // current insets. Example: real insets of 5 on each side against current insets of 2 give dx =
    // 6 and dy = 6. An explicitly set preferred size is never changed.
    if (!isPreferredSizeSet() && realBorder != null) {
      Insets rinsets = realBorder.getBorderInsets(this);
      Insets insets = getInsets();
      int dx = rinsets.left - insets.left + (rinsets.right - insets.right);
      int dy = rinsets.top - insets.top + (rinsets.bottom - insets.bottom);
      if (dx != 0 || dy != 0) {
        retval = new Dimension(retval.width + dx, retval.height + dy);
      }
    }
    return retval;
  }
  
}
