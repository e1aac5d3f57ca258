/*
 * Renders table cells with optional translation and re-labels the column headers when the language
 * changes. The constructor registers a listener with the shared Translator. When the language
 * changes, that listener re-translates the String header values and refits the column widths, but
 * only if header translation was requested. Cell rendering is separate: when common-cell
 * translation is on, String cells are looked up in the bundle before the standard renderer draws
 * them. Headers use the table given at construction, while cells use whichever table calls the
 * renderer.
 */
package so.swing.i18n;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import so.i18n.IntlObj;
import so.i18n.MultiLinguisticListener;
import so.i18n.Translator;

/**
 * 国際化対応DefaultTableCellRenderer<br>
 * 国際化対応テーブルセルレンダラー。主にデータテーブルレンダラーでの利用を想定。<br>
 * <dl>
 * <dt> 言語変更時、translateHeaderCellsが指定されていればヘッダー項目を再翻訳する。</dt>
 * <dt> translateCommonCellsが指定されていれば、String型のセルを翻訳して表示する。</dt>
 * </dl>
 */
public class IntlDefaultTableCellRenderer extends DefaultTableCellRenderer{
	//-------------------------------------------------------------------
	/**
	 * Create IntlDefaultTableCellRenderer()<br>
	 * <dl>
	 * <dt>テーブルセル項目での言語翻訳変換用のproperty名を渡して生成。
	 * </dd>
	 * @param sBase プロパティー名（pkg.Dialog_bundles名）
	 */
	public IntlDefaultTableCellRenderer(
			JTable table,
			String sBase,
			boolean translateHeaderCells,
			boolean translateCommonCells ){
		this.table = table;
		this.sBase = sBase;
		this.translateHeaderCells = translateHeaderCells;
		this.translateCommonCells = translateCommonCells;
		// The listener is registered at construction, so header translation follows every language
		// change from then on.
		Translator.getTranslator().addMultiLinguisticListener(linguisticListener);
	}
	//-------------------------------------------------------------------
	/**
	 * オーバーライド<br>
	 * テーブル内用のproperty名を渡して翻訳<br>
     * @return java.awt.Component 
	 */
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int iRow,
			int iColumn ){
		// With translateCommonCells false, Strings render as they are, and only the headers ever
		// follow the language.
		if( translateCommonCells && value instanceof String ){
			String sTranslate = (String) value;
			return super.getTableCellRendererComponent( table,
														lng(sTranslate),
														isSelected,
														hasFocus,
														iRow,
														iColumn );
		}else{
			return super.getTableCellRendererComponent( table,
														value,
														isSelected,
														hasFocus,
														iRow,
														iColumn );
		}
	}
	//-------------------------------------------------------------------
	/**
	 * テーブルのヘッダー項目を再翻訳して崩れる部分を再整形。<br>
	 */
	private void translateHeaderValue(){
		Translator translator = Translator.getTranslator();
		for( int i = 0; i < table.getColumnCount(); i++ ){
			TableColumn column = table.getColumnModel().getColumn(i);
			Object obj = column.getHeaderValue();
			if( obj instanceof String){
				// Only String headers are replaced, with translateOld applied to their current
				// text; header values of other types are left as they are.
				column.setHeaderValue(translator.translateOld((String)obj));
			}
		}

		initTableColumnPrefSize(table);
		// The min, preferred and max widths are refitted to the new header text.
		// TableColumn.setPreferredWidth clamps to the current minimum and maximum, so a column
		// that grew past the maximum left by an earlier pass keeps the old maximum as its
		// preferred width inside initTableColumnPrefSize. This loop then lifts it to the new
		// maximum.
		for( int i=0; i<table.getColumnCount(); i++ ){
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(column.getMaxWidth());
		}
		
	}
	//-------------------------------------------------------------------
	/**
	 * ヘッダーと各セルの表示幅から、各列の最小・推奨・最大幅を設定。<br>
	 */
	private void initTableColumnPrefSize( JTable table ){
		TableColumnModel cm = table.getColumnModel();
		for (int columnIndex = 0; columnIndex < cm.getColumnCount(); columnIndex++) {
			TableColumn column = cm.getColumn(columnIndex);
			TableCellRenderer header = table.getTableHeader().getDefaultRenderer();
			// When the header has no default renderer, the cell renderer of the column is used to
			// measure the header instead.
			if (header == null)
				header = table.getCellRenderer(0, columnIndex);
			Component comp = header.getTableCellRendererComponent(null, column
					.getHeaderValue(), false, false, 0, 0);
			// The preferred width starts at the header width plus 10 and the minimum at the header
			// width. Each row can widen the preferred width or narrow the minimum, each measured
			// as cell width plus 10. For example, a header of 50 gives 60 and 50; rows of 30 and
			// 80 then give a minimum of 40 and a preferred width of 90.
			int prefSize = comp.getPreferredSize().width + 10;
			int minSize = prefSize - 10;
			// One renderer, taken for row 0, measures every row of the column. With no rows, the
			// widths come from the header alone.
			TableCellRenderer render = table.getCellRenderer(0, columnIndex);
			for (int row = 0; row < table.getRowCount(); row++) {
				comp = render.getTableCellRendererComponent(table, table
						.getValueAt(row, columnIndex), false, false, row,
						columnIndex);
				int p = comp.getPreferredSize().width;
				if (p + 10 > prefSize)
					prefSize = p + 10;
				if (p + 10 < minSize)
					minSize = p + 10;
			}
			column.setMinWidth(minSize);
			column.setPreferredWidth(prefSize);
			// The maximum is set equal to the preferred width, so the user cannot widen the column
			// past its fitted size.
			column.setMaxWidth(prefSize);
		}
	}
	//-------------------------------------------------------------------
	private class LinguisticActivator implements MultiLinguisticListener{
		public void languageChanged(Locale locale){
			if( translateHeaderCells ){
				translateHeaderValue();
			}
		}
	}
	//-------------------------------------------------------------------
	/**
	 * 対象StringをIntlObj.createMessageで翻訳<br>
	 */
	public String lng(String property){
		return IntlObj.createMessage(sBase,property);
	}
	//-------------------------------------------------------------------
	private boolean translateHeaderCells;
	private boolean translateCommonCells;
	private boolean isLanguageChanged = true;
	private String sBase;
	private JTable table;
	MultiLinguisticListener linguisticListener = new LinguisticActivator();
	//-------------------------------------------------------------------
}
