/*
 * Extends JComboBox with an optional wizard and a wizard-support flag, a swappable pair of
 * borders, a scaled popup size, and per-column size limits for a table-style popup. These are
 * exposed as bean properties, and most of them fire property-change events. The UI delegate does
 * not come from the look and feel's defaults: setUI and updateUI always go through
 * inferLookAndFeelUI, which uses reflection to load a same-named class from a package chosen by
 * the current look and feel. When the model is a ComboBoxSlowModel, the selected index is read
 * from and written to the model directly.
 */
package so.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.synth.SynthLookAndFeel;

import so.swing.model.ComboBoxSlowModel;
import so.swing.scale.ScaleManager;

/**
 * Swing の {@link JComboBox} をカスタマイズしてあるクラスです。
 *
 * 1.入力支援ウィンドウ(Wizard)を表示するサポートを提供します。
 * 2.ボーダを切り替えるスイッチ機能を提供します。
 * 3.ポップアップのテーブルリスト表示をサポートします。
 *
 * モデルが {@link ComboBoxSlowModel} の場合、選択インデックスはモデルから直接取得・設定します。
 *
 * @see ComboBoxSlowModel
 */
public class KComboBox extends JComboBox {

    private static final long serialVersionUID = 1498576807352666940L;

    /**
     * Holds the popup size as set by the caller, before display scaling; while it is null,
     * getPreferredPopupSize returns null.
     */
    private transient Dimension prefPopupSize = null;

    private boolean wizardSupport = false;

    private Wizard wizard = null;

    /**
     * Border switching is on by default; while it is false, switchBorders does nothing.
     */
    private boolean switchSupport = true;

    /**
     * Holds the border that is not currently installed; switchBorders exchanges it with the
     * component's border.
     */
    private Border switchBorder;

    private boolean tableViewInPopup = false;

    private boolean visibleTableHeader = false;

    /**
     * Stores column limits by column position; slots may be null until getItem creates them, and
     * getItem locks on this list while growing it.
     */
    private final List<TableColumnInfo> tableColumnInfo = new ArrayList<>(7);

    private Border realBorder;

    public KComboBox(final ComboBoxModel aModel) {
        super(aModel);
    }

    public KComboBox(final Object[] items) {
        super(items);
    }

    public KComboBox(final Vector<?> items) {
        super(items);
    }

    public KComboBox() {
    }

    /**
     * 現在の LookAndFeel が SynthLookAndFeel であるかどうかを判定します。
     *
     * @return SynthLookAndFeel なら true を返します。
     */
    static boolean isSynthLAF() {
        return UIManager.getLookAndFeel() instanceof SynthLookAndFeel;
    }

    /**
     * LAF 用の ComboBoxUI を推定します。<br>
     *
     * 本メソッド内部では現在の LAF に対応するパッケージから baseName の ComboBoxUI クラスをロードし、
     * そのスタティックメソッド createUI を実行してインスタンス化しています。
     *
     * @param baseName UI クラスの名前(KComboBoxUI など)
     */
    protected final ComboBoxUI inferLookAndFeelUI(final String baseName) {
        // Stays null if any reflective step fails, and setUI then passes that null to super.setUI.
        ComboBoxUI ui = null;

        // The look-and-feel ID picks the package and the class-name prefix; any ID other than
        // Metal, Motif or Windows falls back to the basic package unless the look and feel is a
        // SynthLookAndFeel.
        final String lnf = UIManager.getLookAndFeel().getID();
        String basicPackageName = "so.swing.plaf.basic.";
        String prefix = "Basic";

        if ("Metal".equals(lnf)) {
            basicPackageName = "so.swing.plaf.metal.";
            prefix = "Metal";
        } else if ("Motif".equals(lnf)) {
            basicPackageName = "so.swing.plaf.motif.";
            prefix = "Motif";
        } else if ("Windows".equals(lnf)) {
            basicPackageName = "so.swing.plaf.windows.";
            prefix = "Windows";
        } else {
            if (isSynthLAF()) {
                basicPackageName = "so.swing.plaf.synth.";
                prefix = "Synth";
            }
        }

        try {
            // For example, under Metal with the base name KComboBoxUI this loads
            // so.swing.plaf.metal.MetalKComboBoxUI.
            final Class<?> clazz = Class.forName(basicPackageName + prefix + baseName);
            // The class must declare a public static createUI(JComponent); invoke gets null as its
            // receiver because the method is static, and this combo is its argument.
            final Method m = clazz.getMethod("createUI", JComponent.class);
            ui = (ComboBoxUI) m.invoke(null, this);
        } catch (final ClassNotFoundException cnf) {
            // Each failure is only printed, so the method returns null instead of throwing.
            cnf.printStackTrace();
        } catch (final NoSuchMethodException nsm) {
            nsm.printStackTrace();
        } catch (final IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (final InvocationTargetException ite) {
            ite.printStackTrace();
        }

        return ui;
    }

    /**
     * 現在のルックアンドフィールに合わせた UI を推定し取得します。
     *
     * @return ComboBoxUI
     * @see #inferLookAndFeelUI(String)
     */
    protected ComboBoxUI inferLookAndFeelUI() {
        return inferLookAndFeelUI("KComboBoxUI");
    }

    /**
     * UI を変更します。 {@link #inferLookAndFeelUI()} によりインスタンス化した ComboBoxUI を設定します。
     *
     * @param comboboxui 使用されません
     */
    @Override
    public void setUI(final ComboBoxUI comboboxui) {
        // The argument is ignored; the focus-request flag is saved and restored around the
        // delegate swap so that installing a new UI cannot change the caller's setting.
        final boolean req = isRequestFocusEnabled();
        super.setUI(inferLookAndFeelUI());
        setRequestFocusEnabled(req);
    }

    /**
     *
     * @see #setUI(javax.swing.plaf.ComboBoxUI)
     */
    @Override
    public void updateUI() {
        // Null is enough here because setUI ignores its argument and infers the delegate itself.
        setUI(null);
    }

    @Override
    public void requestFocus() {
        // With focus requests disabled, an editable combo passes focus to its editor component,
        // but only while that component is a direct child of this combo; otherwise the call has no
        // effect.
        if (isRequestFocusEnabled()) {
            super.requestFocus();
        } else {
            if (isEditable()) {
                final Component editorCmp = getEditor().getEditorComponent();

                final Component[] comps = getComponents();
                for (int i = 0; i < comps.length; i++) {
                    if (comps[i] == editorCmp) {
                        editorCmp.requestFocus();
                        return;
                    }
                }
            }
        }
    }

    public boolean isWizardSupport() {
        return wizardSupport;
    }

    public void setWizardSupport(final boolean newValue) {
        // The event fires only when the value actually changes, as in the other guarded setters.
        if (wizardSupport != newValue) {
            final boolean oldValue = wizardSupport;
            wizardSupport = newValue;
            firePropertyChange("WizardSupport", oldValue, newValue);
        }
    }

    public Wizard getWizard() {
        return wizard;
    }

    public void setWizard(final Wizard newValue) {
        if (wizard != newValue) {
            final Wizard oldValue = wizard;
            wizard = newValue;
            firePropertyChange("Wizard", oldValue, newValue);
        }
    }

    /**
     * ボーダの切り替えサポートを行うかどうか
     *
     * @return true:サポートを行う false:サポートを行わない
     * @see #switchBorders()
     * @see #setSwitchSupport(boolean)
     */
    public boolean isSwitchSupport() {
        return switchSupport;
    }

    /**
     *
     *
     * @param switchSupport サポートを行う場合は true を、行わない場合 false を指定してください
     * @see #isSwitchSupport()
     */
    public void setSwitchSupport(final boolean switchSupport) {
        if (this.switchSupport != switchSupport) {
            final boolean oldSwitchSupport = this.switchSupport;
            this.switchSupport = switchSupport;
            firePropertyChange("switchSupport", oldSwitchSupport, switchSupport);
        }
    }

    /**
     * スイッチボーダと通常ボーダを入れ替えます。
     *
     * @see #setSwitchBorder(javax.swing.border.Border)
     */
    public void switchBorders() {
        // Two calls restore the original state: with A installed and B stored, one call installs B
        // and stores A, and the next installs A again. The current border is read before setBorder
        // so that it is not lost.
        if (switchSupport) {
            final Border originBorder = getBorder();
            setBorder(switchBorder);
            // Uses the setter so that a switchBorder property-change event fires along with the
            // border change.
            setSwitchBorder(originBorder);
        }
    }

    public Border getSwitchBorder() {
        return switchBorder;
    }

    /**
     *
     * @param switchBorder
     */
    public void setSwitchBorder(final Border switchBorder) {
        if (this.switchBorder != switchBorder) {
            final Border oldSwitchBorder = this.switchBorder;
            this.switchBorder = switchBorder;
            firePropertyChange("switchBorder", oldSwitchBorder, switchBorder);
        }
    }

    /**
     *
     * @return realBorder
     */
    public Border getRealBorder() {
        return realBorder;
    }

    public void setRealBorder(final Border border) {
        realBorder = border;
        // Marks this component's layout as stale; unlike the other setters, this one fires no
        // property-change event.
        invalidate();
    }

    /**
     * 現在選択されているコンボボックスアイテムのインデックス値を取得します。 ComboBoxModel が ComboBoxSlowModel
     * である場合、ComboBoxModel から直接値を取得します。
     *
     * @return 選択されているアイテムのインデックス番号。選択がなければ -1
     * @see #setSelectedIndex(int)
     * @see JComboBox#setSelectedIndex(int)
     */
    @Override
    public int getSelectedIndex() {
        final ComboBoxModel model = getModel();

        if (model instanceof ComboBoxSlowModel) {
            // The slow model answers from its own stored index, instead of JComboBox's search
            // through the elements for the selected item.
            return ((ComboBoxSlowModel) model).getSelectedIndex();
        } else {
            return super.getSelectedIndex();
        }
    }

    /**
     * ComboBoxModel が ComboBoxSlowModel である場合、ComboBoxModel
     * に直接値を設定します。
     *
     * @param anIndex 設定するアイテムのインデックス cell index
     * @exception IllegalArgumentException <code>anIndex</code> が -1 未満か、
     * またはコンボアイテムリストのサイズ以上である場合
     * @see #getSelectedIndex()
     * @see JComboBox#setSelectedIndex(int)
     */
    @Override
    public void setSelectedIndex(final int anIndex) {
        final ComboBoxModel model = getModel();

        if (model instanceof ComboBoxSlowModel) {
            final int size = model.getSize();

            // An index of -1 clears the selection through setSelectedItem(null). With a model of
            // size 5, indexes 0 to 4 go to the model, while -2 or 5 throw
            // IllegalArgumentException.
            if (anIndex == -1) {
                setSelectedItem(null);
            } else if (anIndex < -1 || anIndex >= size) {
                throw new IllegalArgumentException(
                        "setSelectedIndex: " + anIndex + " out of bounds");
            } else {
                ((ComboBoxSlowModel) model).setSelectedIndex(anIndex);
            }
        } else {
            // Other models keep JComboBox's own index handling.
            super.setSelectedIndex(anIndex);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    /**
     * ポップアップでの推奨サイズを設定します。
     *
     * @param prefSize ポップアップのサイズ
     */
    public void setPreferredPopupSize(final Dimension prefSize) {
        // Stores the dimension as given and unscaled; scaling is applied on each read.
        prefPopupSize = prefSize;
    }

    /**
     * ポップアップのサイズを返します。
     *
     * @return 設定されたサイズに表示スケールを適用したサイズ。未設定なら null
     */
    public Dimension getPreferredPopupSize() {
        if (prefPopupSize == null) {
            return null;
        }

        // The scale is treated as a percentage and applied before dividing; for example, 300x200
        // at scale 150 gives 450x300, and integer division drops any remainder.
        final int scale = ScaleManager.getScale(this);

        // Builds a new Dimension on each call, so callers can change the result without altering
        // the stored size.
        return new Dimension(prefPopupSize.width * scale / 100,
                prefPopupSize.height * scale / 100);

    }

    /**
     * ポップアップのテーブルリスト表示サポートが有効かどうかを返します。
     *
     * @return true:有効, false:無効
     * @see #setTableViewInPopup(boolean)
     */
    public boolean isTableViewInPopup() {
        return tableViewInPopup;
    }

    /**
     * ポップアップをテーブルリスト形式に切り替えます。
     *
     * @param tableViewInPopup true:テーブルリスト形式に切替え false:リスト形式(デフォルト)に戻す
     */
    public void setTableViewInPopup(final boolean tableViewInPopup) {
        // Unlike the guarded setters, this one assigns and fires without first comparing, as does
        // setVisibleTableHeader.
        final boolean oldTableViewInPopup = this.tableViewInPopup;
        this.tableViewInPopup = tableViewInPopup;
        firePropertyChange("tableViewInPopup", oldTableViewInPopup, tableViewInPopup);
    }

    /**
     *
     *
     * @see #setVisibleTableHeader(boolean)
     */
    public boolean isVisibleTableHeader() {
        return visibleTableHeader;
    }

    /**
     *
     *
     * @param visibleTableHeader
     */
    public void setVisibleTableHeader(final boolean visibleTableHeader) {
        final boolean oldVisibleTableHeader = this.visibleTableHeader;
        this.visibleTableHeader = visibleTableHeader;
        firePropertyChange("visibleTableHeader", oldVisibleTableHeader, visibleTableHeader);
    }

    /**
     * 指定インデックスの列情報を返します。なければ作成します。
     */
    private TableColumnInfo getItem(int index) {
        // Locks on the list itself so that concurrent callers cannot interleave the padding with
        // the creation of an entry.
        synchronized (tableColumnInfo) {
            // Pads with nulls up to the requested position. For example, index 3 on an empty list
            // appends four nulls and then creates an entry only at 3, leaving 0 to 2 null. A
            // negative index skips the loop, and get then throws IndexOutOfBoundsException.
            while (index >= tableColumnInfo.size()) {
                tableColumnInfo.add(null);
            }

            TableColumnInfo item = tableColumnInfo.get(index);

            if (item == null) {
                item = new TableColumnInfo();
                tableColumnInfo.set(index, item);
            }

            return item;
        }
    }

    /**
     *
     *
     * @param index
     * @param minSize
     * @see #setMaxSizeAt(int , int)
     */
    public void setMinSizeAt(final int index, final int minSize) {
        final TableColumnInfo item = getItem(index);
        item.setMinSize(minSize);
    }

    /**
     *
     *
     * @param index
     * @param maxSize
     * @see #setMinSizeAt(int , int)
     */
    public void setMaxSizeAt(final int index, final int maxSize) {
        final TableColumnInfo item = getItem(index);
        item.setMaxSize(maxSize);
    }

    public void setRangeAt(final int index, final int minSize, final int maxSize) {
        final TableColumnInfo item = getItem(index);
        // Shares one lazily created entry with setMinSizeAt and setMaxSizeAt for the same index;
        // the minimum is set first, then the maximum.
        item.setMinSize(minSize);
        item.setMaxSize(maxSize);
    }

    public TableColumnInfo[] getTableColumnInfo() {
        // Returns a snapshot array, which holds null for any position skipped when a higher index
        // was set first.
        return tableColumnInfo.toArray(new TableColumnInfo[0]);
    }

    /**
     * A non-modal dialog with no owner, titled Wizard, with a placeholder label and OK and Cancel
     * buttons, built entirely in its constructor.
     */
    private static class DefaultWizard extends JDialog {

        private static final long serialVersionUID = -5642791657569880593L;

        /**
         * Both buttons share this listener, so OK and Cancel act alike: each hides and disposes
         * the dialog.
         */
        ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                dispose();
            }
        };

        DefaultWizard() {
            super((Frame) null, "Wizard", false);
            final Container pane = getContentPane();
            pane.setLayout(new BorderLayout());
            pane.add(new JLabel("xxxxxxxxxxxxxxxxxxx"), BorderLayout.CENTER);
            JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
            JButton b = new JButton("OK");
            b.addActionListener(listener);
            panel.add(b);
            b = new JButton("Cancel");
            b.addActionListener(listener);
            panel.add(b);
            pane.add(panel, BorderLayout.SOUTH);
            // pack lays out the content; the size is then fixed to the preferred size and the
            // window is placed at screen position 200, 200.
            pack();
            setSize(getPreferredSize());
            setLocation(200, 200);
        }
    }

    /**
     * Holds the minimum and maximum size of one popup table column; its constructors are private,
     * and in this class instances are created only through getItem.
     */
    public static class TableColumnInfo {

        /**
         * The defaults of 0 and Integer.MAX_VALUE leave a column unbounded until a limit is set.
         */
        private int minSize = 0;

        private int maxSize = Integer.MAX_VALUE;

        private TableColumnInfo() {
        }

        private TableColumnInfo(final int minSize, final int maxSize) {
            this.minSize = minSize;
            this.maxSize = maxSize;
        }

        public int getMinSize() {
            return minSize;
        }

        public void setMinSize(final int minSize) {
            this.minSize = minSize;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(final int maxSize) {
            this.maxSize = maxSize;
        }
    }
}
