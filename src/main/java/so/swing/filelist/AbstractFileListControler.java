/*
 * A base for controllers that derives its texts from a subclass-supplied message base name. It
 * also implements removal confirmation as a yes/no warning dialog.
 */
package so.swing.filelist;

import javax.swing.JOptionPane;

import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.swing.IconResourcer;
import so.swing.KOptionPane;

public abstract class AbstractFileListControler implements FileListControler {

  protected abstract String getI18NBaseName();

  /**
   * args goes to IntlFormat with the base name, so placeholders such as {0} can be filled.
   * translate passes no arguments.
   */
  protected String lng(String name, Object args) {
    String base = getI18NBaseName();

    return IntlFormat.createMessage(base, name, args);
  }

  @Override
  public String translate(String name) {
    String base = getI18NBaseName();

    return IntlObj.createMessage(base, name);
  }

  @Override
  public boolean confirmRemoving(KFileList fileList, FileListTableRow[] rows) {
    // The English pattern is passed as the message name. Its choice part reads "selected file" for
    // one row and "N selected files" for more than one.
    String s = lng("Do you want to delete the {0,choice,1# selected file|1<{0,number,integer} selected files}?", new Object[] { rows.length });
    int result = KOptionPane.showConfirmDialog(null, s, translate("Warning: File delete"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
        IconResourcer.getIcon("img/message_yellow.gif"));

    // Only an explicit Yes confirms. No, or any other result such as closing the dialog, returns
    // false.
    return result == JOptionPane.YES_OPTION;
  }

}
