/*
 * Shows tree nodes through a translation step. When a node is a DefaultMutableTreeNode holding a
 * String, that String is looked up with IntlObj.createMessage under the bundle name given at
 * construction. Only the translated text is passed to the standard tree renderer. The node's user
 * object itself is never changed.
 */
package so.swing.i18n;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import so.i18n.IntlObj;

/**
 * 国際化対応DefaultTreeCellRenderer<br>
 * 国際化対応ツリーセルレンダラー。主にnode:Stringの表示を想定。
 * <dl>
 * <dt> DefaultMutableTreeNodeのユーザーオブジェクトがStringの場合、</dt>
 * <dt> this.lng(...)関数で翻訳した文字列を表示。</dt>
 * </dl>
 */
public class IntlDefaultTreeCellRenderer extends DefaultTreeCellRenderer{
	//-------------------------------------------------------------------
	/**
	 * Create IntlDefaultTreeCellRenderer()<br>
	 * <dl>
	 * <dt>Tree objecに指定するリストセルオブジェクトでの言語翻訳変換用のproperty名を渡して生成。
	 * </dd>
	 * @param sBase プロパティー名（pkg.Dialog_bundles名）
	 */
	public IntlDefaultTreeCellRenderer(String sBase){
		this.sBase = sBase;
	}
	//-------------------------------------------------------------------
	/**
	 * オーバーライド<br>
	 * Tree内用のproperty名を渡して翻訳<br>
	 */
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int iRow,
			boolean hasFocus ){
		// Nodes of any other class, and DefaultMutableTreeNodes whose user object is not a String,
		// skip translation and fall through to the plain call below.
		if( value instanceof DefaultMutableTreeNode ){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object obj = node.getUserObject();
			if( obj instanceof String){
				String sTranslate = (String) obj;
				return super.getTreeCellRendererComponent( tree,
														   lng(sTranslate),
														   sel,
														   expanded,
														   leaf,
														   iRow,
														   hasFocus );
			}
		}
		// The node itself is passed on here, so the standard renderer derives the label from the
		// node as usual.
		return super.getTreeCellRendererComponent( tree,
												   value,
												   sel,
												   expanded,
												   leaf,
												   iRow,
												   hasFocus );
	}
	//-------------------------------------------------------------------
	/**
	 * 対象StringをIntlObj.createMessageで翻訳<br>
	 */
	public String lng(String property){
		return IntlObj.createMessage(sBase,property);
	}
	//-------------------------------------------------------------------
	private String sBase;
	//-------------------------------------------------------------------
}
