/*
 * Shows list items through a translation step: each String item is looked up with
 * IntlObj.createMessage under the bundle name given at construction, and the result is handed to
 * the standard list renderer in its place.
 */
package so.swing.i18n;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import so.i18n.IntlObj;

/**
 * 国際化対応DefaultListCellRenderer<br>
 * 国際化対応リストセルレンダラー。主にリスト項目での利用を想定。
 * <dl>
 * <dt> リストの各項目(String)にthis.lng(...)関数を適用して表示。</dt>
 * </dl>
 */
public class IntlDefaultListCellRenderer extends DefaultListCellRenderer
{
	//-------------------------------------------------------------------
	/**
	 * Create IntlDefaultListCellRenderer()<br>
	 * <dl>
	 * <dt>リストセル項目での言語翻訳変換用のproperty名を渡して生成。
	 * </dd>
	 * @param sBase プロパティー名（pkg.Dialog_bundles名）
	 */
	public IntlDefaultListCellRenderer(String sBase){
		this.sBase = sBase;
	}
	//-------------------------------------------------------------------
	/**
	 * オーバーライド<br>
	 * リスト項目がStringの場合、property名を渡して翻訳した文字列を表示する。
	 */
	public Component getListCellRendererComponent(
			JList list,
			Object value,
			int iIndex,
			boolean isSelected,
			boolean hasFocus){
		// Only String values are translated; any other value, including null, goes to the standard
		// renderer unchanged, so it is shown through its own text form.
		if( value instanceof String ){
			String sTranslate = (String) value;
			return super.getListCellRendererComponent(
					list, lng(sTranslate), iIndex, isSelected, hasFocus );
		}else{
			return super.getListCellRendererComponent(
					list, value, iIndex, isSelected, hasFocus );
		}
	}
	//-------------------------------------------------------------------
	/**
	 * 対象StringをIntlObj.createMessageで翻訳<br>
	 */
	public String lng(String property){
		// The bundle name stays as given at construction, so a renderer serves one bundle for its
		// whole life.
		return IntlObj.createMessage(sBase,property);
	}
	//-------------------------------------------------------------------
	private String sBase;
	//-------------------------------------------------------------------
}
