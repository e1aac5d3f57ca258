/*
 * Builds a spin-box control that shows one selected item from a list model, steps it up or down
 * with two arrow buttons or keys, and can optionally edit the value through a separate editor
 * component. Selection changes flow from the model back into contentsChanged, which turns them
 * into item events (deselected, then selected) and an action event. The
 * firedActionEventOnContentsChanged flag makes sure a change started here does not fire that
 * action event twice. Painting, layout and focus share one rule: when the box is switchable and
 * has no focus, its arrows, border, background and editor are hidden. A timer repeats the step
 * while an arrow is held, if continuous scrolling is on.
 */
package so.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.metal.MetalLookAndFeel;

import so.swing.events.AbstractActionPCListener;
import so.swing.model.DefaultSpinBoxEditor;
import so.swing.model.DefaultSpinBoxModel;
import so.swing.model.DefaultSpinBoxRenderer;
import so.swing.model.MutableSpinBoxModel;
import so.swing.model.RollModel;
import so.swing.model.SpinBoxEditor;
import so.swing.model.SpinBoxModel;
import so.swing.model.SpinBoxRenderer;
import so.swing.value.AbstractValue;

public class KSpinBox extends JComponent implements ListDataListener, ActionListener, ItemSelectable {
	/**
	 * Metal外观下使用的边框
	 */
    protected static final Border metalBorder = new MetalBorder();
	/**
	 * 数据模型
	 */
    private SpinBoxModel model;
	/**
	 * 可否编辑
	 */
    private boolean editable;
	/**
	 * 渲染器
	 */
    private SpinBoxRenderer renderer;
	/**
	 * 编辑器
	 */
    private SpinBoxEditor editor;
	/**
	 * 交互到Action的命令
	 */
    private String actionCommand;
	/**
	 * 是否循环到头
	 */
    private boolean reiterate;
	/**
	 * 是否可以切换时隐藏箭头
	 */
    private boolean switchable;
	/**
	 * 是否连续滚动(不点击进行连续)
	 */
    private boolean continuousScroll;
	/**
	 * 关联的动作
	 */
    private Action action;
	/**
	 * 内容改变时是否已触发动作事件
	 */
    private boolean firedActionEventOnContentsChanged = false;
	/**
	 * 正在触发动作事件
	 */
    private boolean firingActionEvent = false;
	/**
	 * 显示组件
	 */
    protected CellRendererPane currentValuePane = new CellRendererPane();

    /**
	 * 上
	 */
    private JButton upArrow;
	/**
	 * 下
	 */
    private JButton downArrow;
	/**
	 * 当前按钮
	 */
    private JButton currentButton;

    // Scroll repeater.
    /**
	 * 连续滚动定时器
	 */
    protected Timer repeater;
	/**
	 * 属性监听
	 */
    protected PropertyChangeListener propertyListener;
	/**
	 * 连续滚动监听
	 */
    protected ActionListener repeaterListener;
	/**
	 * 按钮区监听
	 */
    protected MouseListener arrowMouseListener;
	/**
	 * 鼠标监听
	 */
    protected MouseListener mouseListener;
	/**
	 * Action属性监听
	 */
    private PropertyChangeListener actionPropertyChangeListener;
	/**
	 * 聚焦时监听
	 */
    protected FocusListener switchableFocusListener;
	/**
	 * 选择项改变暂存
	 * 如果事项发生改变,触发选择项目改变时间,同时复位暂存项目
	 */
    protected Object selectedItemReminder = null;

    /**
	 * 使用默认数据模型构造KSpinBox
	 */
    public KSpinBox() {
        // Model, renderer and editor are all still null here, so installComponents creates the
        // defaults for each.
        install();
    }

    /**
	 * 使用提供的数据模型构造KSpinBox.
	 *
     * @param aModel  模型
	 */
    public KSpinBox(SpinBoxModel aModel) {
        // aModel must be non-null, because setModel registers this box on it without a check. It
        // is set before install, so installComponents keeps it and does not create a default
        // model.
        setModel(aModel);
        install();
    }

    /**
	 * 使用提供的数据对象创建KSpinBox.
	 *
	 * @param       items : 数据对象
	 */
    public KSpinBox(Object[] items) {
        // The array is wrapped in a DefaultSpinBoxModel, which makes the add and remove methods of
        // this class usable.
        setModel(new DefaultSpinBoxModel(items));
        install();
    }

    /**
	 * 使用提供的数据对象创建KSpinBox.
	 *
	 * @param       items : 数据对象
	 */
    public KSpinBox(Vector items) {
        setModel(new DefaultSpinBoxModel(items));
        install();
    }

    /**
	 * 初始化组件
	 */
    protected void install() {
        // The order matters: components first so the editor exists, then listeners, then keys, and
        // the arrow buttons last, because configureArrowButtons attaches arrowMouseListener and
        // repeaterListener created by installListeners.
        installComponents();
        installListeners();
        installKeyboardActions();
        configureArrowButtons();

        // paintCurrentValue stamps the renderer's component through this pane instead of adding
        // the renderer as a real child.
        add(currentValuePane);
        add(editor.getEditorComponent());
        // The first editor was set in installComponents, before propertyListener and
        // switchableFocusListener existed, so the "editor" branch of PropertryHandler never wired
        // it; this line attaches the focus listener by hand.
        editor.getEditorComponent().addFocusListener(switchableFocusListener);
    }

    /**
	 * 创建组件
	 */
    protected void installComponents() {
        // super.setLayout is used because this class's own setLayout is a final no-op.
        super.setLayout(createLayoutManager());
        if (model == null)
            setModel(createDefaultModel());
        if (renderer == null)
            setRenderer(createDefaultRenderer());
        if (editor == null)
            setEditor(createDefaultEditor());

        Component editorComp = editor.getEditorComponent();
        add(editorComp);
        // The editor starts out showing the model's current selection, which may be null.
        editor.setItem(getSelectedItem());
    }

    /**
	 * 创建自身的监听器和子组件的监听器
	 */
    protected void installListeners() {
        propertyListener = createPropertyListener();
        addPropertyChangeListener(propertyListener);

        arrowMouseListener = createArrowMouseListener();
        repeaterListener = createRepeaterListener();
        // This timer is short-lived: configureArrowButtons, called later in install, stops it and
        // replaces it with one whose initial delay is 0.
        repeater = new Timer(200, repeaterListener);

        mouseListener = createMouseListener();
        addMouseListener(mouseListener);
        switchableFocusListener = createSwitchableFocusListener();
        addFocusListener(switchableFocusListener);
    }

	/**
	 * 是否可置焦
	 */
	private boolean focusDisabled = false;

	/*
	 * (non-Javadoc)设置是否可置焦
	 *
	 * @see java.awt.Component#setFocusable(boolean)
	 */
	public void setFocusable(boolean focusable) {
		// isFocusTraversable reads this flag and only then asks the superclass.
		focusDisabled = !focusable;
		super.setFocusable(focusable);
	}

	/**
	 * 属性监听器
	 *
	 * @return Returns.
	 */
    protected PropertyChangeListener createPropertyListener() {
        return new PropertryHandler();
    }

    /**
	 * 连续滚动监听器
	 *
	 * @return Returns.
	 */
    protected ActionListener createRepeaterListener() {
        return new Repeater();
    }

    /**
	 * 箭头按钮鼠标监听器
	 *
	 * @return Returns.
	 */
    protected MouseListener createArrowMouseListener() {
        return new ArrowMouseHandler();
    }

    /**
	 * 自身的鼠标监听器
	 *
	 * @return Returns.
	 */
    protected MouseListener createMouseListener() {
        return new MouseHandler();
    }

    /**
	 * 自身焦点监听器
	 *
	 * @return Returns.
	 */
    protected FocusListener createSwitchableFocusListener() {
        return new SwitchableHandler();
    }

    /**
	 * 事件监听器
	 *
	 * @param anAction  关联的动作
	 * @return Returns.
	 */
    protected PropertyChangeListener createActionPropertyChangeListener(Action anAction) {
        // Keeps the box in step with its Action: ShortDescription becomes the tooltip and enabled
        // drives setEnabled plus a repaint. Once getTarget() returns null, the listener removes
        // itself from the Action that sent the event.
        return new AbstractActionPCListener(this, anAction) {
            public void propertyChange(PropertyChangeEvent event) {
                String property = event.getPropertyName();
                KSpinBox spinBox = (KSpinBox) getTarget();
                if (spinBox == null) {
                    // No target any more, remove the listener.
                    ((Action) event.getSource()).removePropertyChangeListener(this);
                } else if ("ShortDescription".equals(property)) {
                    String text = (String) event.getNewValue();
                    spinBox.setToolTipText(text);
                } else if ("enabled".equals(property)) {
                    Boolean enabled = (Boolean) event.getNewValue();
                    spinBox.setEnabled(enabled.booleanValue());
                    spinBox.repaint();
                }
            }
        };
    }

    /**
	 * 创建默认的数据模型
	 *
	 * @return Returns.
	 */
    protected SpinBoxModel createDefaultModel() {
        return new DefaultSpinBoxModel();
    }

    /**
	 * 创建默认的渲染器
	 *
	 * @return Returns.
	 */
    protected SpinBoxRenderer createDefaultRenderer() {
        return new DefaultSpinBoxRenderer();
    }

    /**
	 * 创建默认的编辑器
	 *
	 * @return Returns.
	 */
    protected SpinBoxEditor createDefaultEditor() {
        return new DefaultSpinBoxEditor();
    }

    /**
	 * 创建减箭头图标
	 *
	 * @return Returns.
	 */
    protected JButton createDecrArrow() {
        // Only the look-and-feel ID "Metal" gets the icon-based button; every other look and feel
        // gets a BasicArrowButton pointing south.
        String laf = UIManager.getLookAndFeel().getID();
        if (laf.equals("Metal"))
            return new MetalArrowButton(ArrowIcon.DOWN);
        else
            return new ArrowButton(SwingConstants.SOUTH);
    }

    /**
	 * 创建增箭头图标
	 *
	 * @return Returns.
	 */
    protected JButton createIncrArrow() {
        // Same rule as createDecrArrow, with the arrow pointing up or north.
        String laf = UIManager.getLookAndFeel().getID();
        if (laf.equals("Metal"))
            return new MetalArrowButton(ArrowIcon.UP);
        else
            return new ArrowButton(SwingConstants.NORTH);
    }

    /**
	 * 创建默认布局管理器 SpinBox内部布局
	 *
	 * @return Returns.
	 */
    protected LayoutManager createLayoutManager() {
        return new SpinBoxLayoutManager();
    }

    /**
	 * 动作属性改变时的属性型更新
	 *
	 * @param anAction  关联的动作
	 */
    protected void configurePropertiesFromAction(Action anAction) {
        // A null action resets the box to enabled with no tooltip.
        if (anAction != null) {
            setEnabled(anAction.isEnabled());
            setToolTipText((String) anAction.getValue(Action.SHORT_DESCRIPTION));
        } else {
            setEnabled(true);
            setToolTipText(null);
        }
    }

    /**
	 * 配置箭头按钮
	 */
    protected void configureArrowButtons() {
        // Dropping the old buttons and their mouse listener first lets setUI call this again
        // without leaving stale buttons or duplicate listeners.
        if (upArrow != null) {
            remove(upArrow);
            if (arrowMouseListener != null)
                upArrow.removeMouseListener(arrowMouseListener);
            upArrow = null;
        }

        if (downArrow != null) {
            remove(downArrow);
            if (arrowMouseListener != null)
                downArrow.removeMouseListener(arrowMouseListener);
            downArrow = null;
        }

        // The old timer is stopped before it is discarded, so it cannot keep firing spin steps.
        if (repeater != null)
            repeater.stop();
        repeater = null;

        add(upArrow = createIncrArrow());
        add(downArrow = createDecrArrow());

        setEnabled(isEnabled());

        // The buttons never take focus on a click. Their bounds come from computeArrowSize in the
        // layout manager, not from this 14 by 14 preferred size.
        upArrow.setRequestFocusEnabled(false);
        upArrow.setPreferredSize(new Dimension(14, 14));
        downArrow.setRequestFocusEnabled(false);
        downArrow.setPreferredSize(new Dimension(14, 14));
        upArrow.addMouseListener(arrowMouseListener);
        downArrow.addMouseListener(arrowMouseListener);

        // Ticks come every 200 ms, starting at once. When continuous scrolling is off, the
        // listener is removed, so the running timer does nothing and ArrowMouseHandler makes one
        // step by calling repeaterListener directly.
        repeater = new Timer(200, repeaterListener);
        if (!continuousScroll)
            repeater.removeActionListener(repeaterListener);
        repeater.setInitialDelay(0);
    }

    /**
	 * 取得数据模型
	 *
	 * @return Returns.
	 */
    public SpinBoxModel getModel() {
        return model;
    }

    /**
	 * 设置SpinBox使用的数据模型
	 *
     * @param aModel  模型
	 */
    public void setModel(SpinBoxModel aModel) {
        // Detaching from the old model first keeps its later events out of contentsChanged.
        SpinBoxModel oldModel = model;
        if (model != null)
            model.removeListDataListener(this);
        model = aModel;
        firePropertyChange("model", oldModel, model);
        // A null aModel fails here, after the property event has already gone out.
        model.addListDataListener(this);
        invalidate();
    }

    /**
	 * 返回KSpinBox是否可以编辑
	 *
	 * @return Returns.
	 */
    public boolean isEditable() {
        return editable;
    }

    /**
	 * 设置KSpinBox是否可以编辑
	 *
     * @param anEditable  是否可以更改
	 */
    public void setEditable(boolean anEditable) {
        boolean oldEditable = editable;
        editable = anEditable;
        // The event and the relayout happen only on a real change. The layout then moves the
        // editor into the value area or out of sight.
        if (oldEditable != editable) {
            firePropertyChange("editable", oldEditable, editable);
            invalidate();
            validate();
        }
    }

    /**
	 * 返回渲染器
	 *
	 * @return Returns.
	 */
    public SpinBoxRenderer getRenderer() {
        return renderer;
    }

    /**
	 * 设置渲染器
	 *
     * @param aRenderer  渲染器
	 */
    public void setRenderer(SpinBoxRenderer aRenderer) {
        SpinBoxRenderer oldRenderer = renderer;
        renderer = aRenderer;
        firePropertyChange("renderer", oldRenderer, renderer);
        invalidate();
        // The parent is invalidated too, because the preferred size may change with the renderer.
        if (getParent() != null)
            getParent().invalidate();
    }

    /**
	 * 返回编辑器
	 *
	 * @return Returns.
	 */
    public SpinBoxEditor getEditor() {
        return editor;
    }

    /**
	 * 设置编辑器
	 *
     * @param anEditor  编辑器
	 */
    public void setEditor(SpinBoxEditor anEditor) {
        SpinBoxEditor oldEditor = editor;
        // The box listens to its editor as an ActionListener, so an edit commit reaches
        // actionPerformed. The listener is moved from the old editor to the new one.
        if (editor != null)
            editor.removeActionListener(this);
        editor = anEditor;
        if (editor != null)
            editor.addActionListener(this);
        // Once propertyListener is installed, this event makes PropertryHandler swap the editor
        // components and their focus listener.
        firePropertyChange("editor", oldEditor, editor);
    }

    /**
	 * 返回Action命令名
	 *
	 * @return Returns.
	 */
    public String getActionCommand() {
        return actionCommand;
    }

    /**
	 * 设置Action命令名
	 *
     * @param aCommand  命令名称
	 */
    public void setActionCommand(String aCommand) {
        actionCommand = aCommand;
    }

    /**
	 * 返回是否循环到头
	 *
	 * @return Returns.
	 */
    public boolean isReiterate() {
        return reiterate;
    }

    /**
	 * 设置是否循环到头
	 *
     * @param aReiterate  是否
	 */
    public void setReiterate(boolean aReiterate) {
        boolean oldReiterate = reiterate;
        reiterate = aReiterate;
        // spinUp, spinDown and enabledArrowButtons read this to decide whether stepping past
        // either end wraps around.
        firePropertyChange("reiterate", oldReiterate, reiterate);
    }

    /**
	 * 返回是否可以切换时隐藏箭头
	 *
	 * @return Returns.
	 */
    public boolean isSwitchable() {
        return switchable;
    }

    /**
	 * 设置切换时是否隐藏箭头
	 *
     * @param aSwitchable  是可切换
	 */
    public void setSwitchable(boolean aSwitchable) {
        boolean oldSwitchable = switchable;
        switchable = aSwitchable;
        // While switchable is true and neither the box nor its editor has focus, the arrows,
        // border, background fill and editor are all hidden.
        firePropertyChange("switchable", oldSwitchable, switchable);
    }

    /**
	 * 返回是否连续滚动(不点击进行连续)
	 *
	 * @return Returns.
	 */
    public boolean isContinuousScroll() {
        return continuousScroll;
    }

    /**
	 * 设置是否连续滚动(不点击进行连续)
	 *
     * @param aContinuousScroll  是可连续
	 */
    public void setContinuousScroll(boolean aContinuousScroll) {
        boolean oldContinuousScroll = continuousScroll;
        continuousScroll = aContinuousScroll;
        // The "continuousScroll" event makes PropertryHandler add or remove repeaterListener on
        // the current timer.
        firePropertyChange("continuousScroll", oldContinuousScroll, continuousScroll);
    }

    /**
	 * 为KSpinBox设置关联的动作
	 *
	 * 组件从Action对象取得enabled状态和提示文字,
	 * 并通过addPropertyChangeListener()在Action属性改变时同步更新组件.
	 *
	 * @param anAction  要关联的动作
	 */
    public void setAction(Action anAction) {
        Action oldValue = getAction();
        // Runs when no action is set yet or when the new one differs by equals; setting an equal
        // action again does nothing.
        if (action == null || !action.equals(anAction)) {
            action = anAction;
            if (oldValue != null) {
                // action already holds the new value, so removeActionListener sees getAction()
                // differ from oldValue and removes it from listenerList instead of recursing into
                // setAction.
                removeActionListener(oldValue);
                oldValue.removePropertyChangeListener(actionPropertyChangeListener);
                actionPropertyChangeListener = null;
            }
            configurePropertiesFromAction(action);
            if (action != null) {
                // Don't add if it is already a listener
                if (!isListener(ActionListener.class, action)) {
                    addActionListener(action);
                }
                // Reverse linkage:
                actionPropertyChangeListener = createActionPropertyChangeListener(action);
                action.addPropertyChangeListener(actionPropertyChangeListener);
            }
            firePropertyChange("action", oldValue, action);
            revalidate();
            repaint();
        }
    }

    /**
	 * 取得关联的动作
	 *
	 * @return Returns.
	 */
    public Action getAction() {
        return action;
    }

    /**
	 * 由用户或者代码设置当前选定项
	 *
     * @param anObject  选定对象
	 */
    public void setSelectedItem(Object anObject) {
        // The flag is cleared, then the model is updated. If that update reaches contentsChanged
        // and selectedItemChanged, an action event is fired there and the flag is set, so the else
        // branch only resets it. Otherwise the event is fired below. Either way, a call yields one
        // action event.
        firedActionEventOnContentsChanged = false;
        model.setSelectedItem(anObject);
        // The editor is kept showing the same object as the model's selection.
        if (editor != null)
            editor.setItem(anObject);

        if (!firedActionEventOnContentsChanged)
            fireActionEvent();
        else
            firedActionEventOnContentsChanged = false;
    }

    /**
	 * 取得当前选定项
	 *
	 * @return Object  当前对象
	 */
    public Object getSelectedItem() {
        return model.getSelectedItem();
    }

    /**
	 * 通过索引更改当前的选定项
	 *
     * @param anIndex  索引值
	 */
    public void setSelectedIndex(int anIndex) {
        // Example with size 3: -1 clears the selection to null, 0 to 2 select that element, and 3
        // or -2 throw IllegalArgumentException.
        int size = model.getSize();
        if (anIndex == -1)
            setSelectedItem(null);
        else {
            if (anIndex < -1 || anIndex >= size)
                throw new IllegalArgumentException("setSelectedIndex: " + anIndex + " out of bounds");
            setSelectedItem(model.getElementAt(anIndex));
        }
    }

    /**
	 * 取得当前索引
	 *
	 * @return int
	 */
    public int getSelectedIndex() {
        // A linear scan that calls equals on each element, so elements must be non-null. With
        // duplicates the first match wins, and a null or unlisted selection gives -1.
        Object sObject = model.getSelectedItem();
        int c = model.getSize();
        for (int i = 0; i < c; i++) {
            Object obj = model.getElementAt(i);
            if (obj.equals(sObject))
                return i;
        }
        return -1;
    }

    /**
	 * 添加项(在尾部)
	 *
     * @param anObject  新对象
	 */
    public void addItem(Object anObject) {
        // Fails with a RuntimeException before the cast when the model is not a
        // MutableSpinBoxModel; the same guard opens each mutator below.
        checkMutableSpinBoxModel();
        ((MutableSpinBoxModel) model).addElement(anObject);
    }

    /**
	 * 指定索引之前插入项
	 *
	 * @param       anObject 需要插入的对象
	 * @param       index 索引位置
	 */
    public void insertItemAt(Object anObject, int index) {
        checkMutableSpinBoxModel();
        ((MutableSpinBoxModel) model).insertElementAt(anObject, index);
    }

    /**
	 * 删除指定项
	 *
     * @param anObject  需删除的对象
	 */
    public void removeItem(Object anObject) {
        checkMutableSpinBoxModel();
        ((MutableSpinBoxModel) model).removeElement(anObject);
    }

    /**
	 * 删除索引的项
	 *
	 * @param       anIndex 索引位置
	 */
    public void removeItemAt(int anIndex) {
        checkMutableSpinBoxModel();
        ((MutableSpinBoxModel) model).removeElementAt(anIndex);
    }

    /**
	 * 删除全部选项
	 */
    public void removeAllItems() {
        checkMutableSpinBoxModel();
        // This local shadows the field for the rest of the method.
        MutableSpinBoxModel model = (MutableSpinBoxModel) this.model;
        int size = model.getSize();

        // DefaultSpinBoxModel clears in bulk. Any other model loses its current first element size
        // times, with size read before the loop; for 3 items that is three removals.
        if (model instanceof DefaultSpinBoxModel) {
            ((DefaultSpinBoxModel) model).removeAllElements();
        } else {
            for (int i = 0; i < size; ++i) {
                Object anElement = model.getElementAt(0);
                model.removeElement(anElement);
            }
        }
    }

    /**
	 * 检查数据模型是否可修改
	 */
    void checkMutableSpinBoxModel() {
        if (!(model instanceof MutableSpinBoxModel))
            throw new RuntimeException("Cannot use this method with a non-Mutable data model.");
    }

    /**
	 * 返回项数目
	 *
	 * @return Returns.
	 */
    public int getItemCount() {
        return model.getSize();
    }

    /**
	 * 返回指定位置对象
	 *
     * @param index  索引号
	 * @return Returns.
	 */
    public Object getItemAt(int index) {
        return model.getElementAt(index);
    }

    /*
	 * (non-Javadoc)置焦支持切换,切换时可以去掉顺序焦点
	 *
	 * @see java.awt.Component#isFocusTraversable()
	 */
    public boolean isFocusTraversable() {
		// Trace: if focusable was set false and the superclass also says false, the result is
		// false. Otherwise an editable box reports false, because its editor component takes the
		// focus, and a read-only box reports true.
		if (focusDisabled) {
			boolean b = super.isFocusTraversable();
			if (!b) {
				return b;
			}
		}
		return !isEditable();
    }

    /*
	 * (non-Javadoc)获取焦点的刷新实现
	 *
	 * @see javax.swing.JComponent#requestFocus()
	 */
    public void requestFocus() {
        // An editable box hands focus to its editor. Relayout and repaint follow in both cases, so
        // switchable arrows and the editor appear at once.
        if (editable) {
            if (editor != null) {
                Component comp = editor.getEditorComponent();
                if (comp != null) {
                    comp.requestFocus();
                }
            }
        } else {
            super.requestFocus();
        }
        invalidate();
        validate();
        repaint();
    }

    /**
	 * 设置外观代理并重新配置箭头按钮
	 *
	 * @see JComponent#setUI
	 */
    public void setUI(ComponentUI ui) {
        super.setUI(ui);

        // The arrow buttons are rebuilt so they match the current look and feel.
        configureArrowButtons();
    }

    /**
	 * 是否从左到右排列
	 *
	 * @return Returns.
	 */
    protected boolean isLeftToRight() {
        return getComponentOrientation().isLeftToRight();
    }

    /**
	 * 箭头大小
	 *
	 * @return Returns.
	 */
    protected Dimension computeArrowSize() {
        // Example: height 24 with top and bottom insets of 2 gives h 20 and a 10 by 10 arrow; h 30
        // gives 10 by 15. The width is capped at 10 by min(20, h) / 2.
        int height = getHeight();

        Insets insets = getInsets();
        int h = height - (insets.top + insets.bottom);

        return new Dimension(Math.min(20, h) / 2, h / 2);
    }

    /**
	 * 当前值所在矩形
	 *
	 * @return Returns.
	 */
    protected Rectangle rectangleForCurrentValue() {
        // Example: width 100, insets of 2 and h 20 give (2, 2, 86, 20) left to right. The height
        // is 2 * arrow height, so an odd h such as 21 gives 20.
        int width = getWidth();
        int height = getHeight();
        Insets insets = getInsets();
        Dimension arrowSize = computeArrowSize();
        // A hidden switchable box gives the arrow column no width, so the value uses the whole
        // inner width, 96 in the example above.
        if (isSwitchable() && !hasFocusImpl()) {
            arrowSize.width = 0;
        }
        // Right to left, the arrow column sits on the left, so the value area starts after it.
        if (isLeftToRight())
            return new Rectangle(insets.left, insets.top, width - (insets.left + insets.right + arrowSize.width), 2 * arrowSize.height);
        else
            return new Rectangle(insets.left + arrowSize.width, insets.top, width - (insets.left + insets.right + arrowSize.width), 2 * arrowSize.height);
    }

    /**
	 * 进行边框绘制
	 *
	 * @return Returns.
	 */
    protected Border doBorder() {
        // Outside Metal this may return null if the look and feel has no "ComboBox.border"; both
        // callers check for null.
        String laf = UIManager.getLookAndFeel().getID();
        if (laf.equals("Metal"))
            return metalBorder;
        else
            return UIManager.getBorder("ComboBox.border");
    }

    /* (non-Javadoc)
	 * Paint the button and it's children
	 */
    protected void paintChildren(Graphics g) {
        // Arrow enabled states are recomputed on every paint, so they follow the selection without
        // extra events.
        enabledArrowButtons();
        super.paintChildren(g);
    }

    /* (non-Javadoc)
	 * Paint the component
	 */
    protected void paintComponent(Graphics g) {
        // When the editor is visible it shows the value itself; otherwise the box paints
        // background, rendered value and border by hand.
        if (editable && (!isSwitchable() || hasFocusImpl())) {
            super.paintComponent(g);
        } else {
            Rectangle r = rectangleForCurrentValue();
            paintCurrentValueBackground(g, r);
            paintCurrentValue(g, r);
            paintCustomBorder(g, r);
        }
    }

    /**
	 * 绘制当前值背景
	 *
     * @param g  图形对象
     * @param bounds  矩形
	 */
    protected void paintCurrentValueBackground(Graphics g, Rectangle bounds) {
        // A hidden switchable box, or a non-opaque one, gets no background fill.
        if (isSwitchable() && !hasFocusImpl()) {
            return;
        }

        if (!isOpaque()) {
            return;
        }

        // The caller's color is restored after the fill.
        Color c = g.getColor();
        if (isEnabled()) {
            g.setColor(getBackground());
        } else {
            g.setColor(UIManager.getColor("ComboBox.disabledBackground"));
        }

        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(c);
    }

    /**
	 * 绘制当前值
	 *
     * @param g  图形对象
     * @param bounds  矩形
	 */
    protected void paintCurrentValue(Graphics g, Rectangle bounds) {
        // The value is drawn inside the border: with MetalBorder's 4 pixel insets, (2, 2, 86, 20)
        // shrinks to (6, 6, 78, 12).
        Border border = doBorder();

        if (border != null) {
            Insets insets = border.getBorderInsets(this);
            bounds = new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                                   bounds.width - (insets.left + insets.right), bounds.height - (insets.top + insets.bottom));
        }

        Component c;
        // The renderer is asked for a component even when nothing is selected, and then gets null.
        if (getSelectedItem() == null) {
            c = renderer.getComponent(this, null);

        } else {
            c = renderer.getComponent(this, getSelectedItem());
        }
        // Disabled boxes take their colors from the look and feel's ComboBox disabled keys.
        if (isEnabled()) {
            c.setForeground(getForeground());
            c.setBackground(getBackground());
        } else {
            c.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
            c.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
        }

        // The renderer paints its own background only when the box is opaque and not hidden as
        // switchable, matching paintCurrentValueBackground.
        if (c instanceof JComponent) {
            ((JComponent) c).setOpaque(isOpaque() && (!isSwitchable() || hasFocusImpl()));
        }

        if (!isOpaque() && isSwitchable() && !hasFocusImpl()) {
            currentValuePane.paintComponent(g, c, this, bounds.x, bounds.y, bounds.width, bounds.height);
        } else {
            currentValuePane.paintComponent(g, c, this, bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
	 * 绘制关联自定义边框
	 *
     * @param g   图形对象
     * @param bounds  矩形
	 */
    protected void paintCustomBorder(Graphics g, Rectangle bounds) {
        // Like the arrows, the border is drawn only when the box is not switchable or has focus.
        if (!isSwitchable() || hasFocusImpl()) {
            Border border = doBorder();
            if (border != null) {
                border.paintBorder(this, g, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }
    }

    /**
	 * 绘制组件
	 *
     * @param g  图形对象
	 */
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
	 * 绘制聚焦视觉效果
	 *
     * @param g  图形对象
	 */
    protected void doFocusedLook(Graphics g) {
        Color c = g.getColor();
        g.setColor(UIManager.getColor("activeCaptionBorder"));
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        g.setColor(c);
    }

    /**
	 * 布局管理器固定,忽略外部设置
	 *
     * @param layout  布局管理器
	 */
    public final void setLayout(LayoutManager layout) {
    }

    /**
	 * 是否拥有焦点的内部实现
	 *
	 * @return boolean
	 */
    public boolean hasFocusImpl() {
        // Focus on the editor counts only for editable boxes; editor must be non-null.
        return hasFocus() || (isEditable() && editor.getEditorComponent().hasFocus());
    }

    /**
	 * 向下滚动一项
	 */
    protected void spinDown() {
        // A RollModel picks the next value itself, so reiterate and the index logic below do not
        // apply.
        if (model instanceof RollModel) {
            Object anObject = ((RollModel) model).roll(false);
            setSelectedItem(anObject);
        } else {
            // An empty list returns at once, skipping the relayout and repaint at the end.
            if (model.getSize() == 0)
                return;

            int index = -1;
            // When editing, typed text that matches a model element becomes the selection first,
            // so the step starts from what the user typed.
            if (editable && (index = model.indexOf(editor.getItem())) != -1)
                setSelectedIndex(index);

            Object anObject = getSelectedItem();
            index = getSelectedIndex();
            // Example with 5 items: index 3 goes to 2. Index 0 goes to 4 only if reiterate is set,
            // and otherwise stays. No selection, or one not in the list, goes to index 0.
            if (anObject != null && index != -1) {
                if (index > 0)
                    setSelectedIndex(index - 1);
                else if (isReiterate())
                    setSelectedIndex(model.getSize() - 1);
            } else
                setSelectedIndex(0);
        }

        invalidate();
        validate();
        repaint();
    }

    /**
	 * 向上滚动一项
	 */
    protected void spinUp() {
        if (model instanceof RollModel) {
            // Same path as spinDown, stepping toward higher indexes.
            Object anObject = ((RollModel) model).roll(true);
            setSelectedItem(anObject);
        } else {
            if (model.getSize() == 0)
                return;

            int index = -1;
            if (editable && (index = model.indexOf(editor.getItem())) != -1)
                setSelectedIndex(index);

            Object anObject = getSelectedItem();
            index = getSelectedIndex();
            // Example with 5 items: index 2 goes to 3. Index 4 reaches 5, which is not below the
            // size, so it wraps to 0 if reiterate is set and otherwise stays.
            if (anObject != null && index != -1) {
                ++index;
                if (index < model.getSize())
                    setSelectedIndex(index);
                else if (isReiterate())
                    setSelectedIndex(0);
            } else
                setSelectedIndex(0);
        }
        invalidate();
        validate();
        repaint();
    }

    /**
	 * 激活箭头按钮
	 */
    protected void enabledArrowButtons() {
        // Both buttons follow the box's enabled state first. They are narrowed only for a
        // non-wrapping, non-RollModel list with a known index: with 3 items, index 2 disables up
        // and index 0 disables down.
        upArrow.setEnabled(isEnabled());
        downArrow.setEnabled(isEnabled());

        int index;
        if (isEnabled() && !isReiterate() && !(model instanceof RollModel) && (index = getSelectedIndex()) != -1) {
            upArrow.setEnabled(index < model.getSize() - 1);
            downArrow.setEnabled(index > 0);
        }
    }

    /**
	 * 实现键盘操作
	 *
	 * InputMap - 使用InputMap将KeyStroke映射到一个Object(Key)
	 * KeyStroke - KeyStroke表示键盘或者其它输入设备的一个动作(按下/释放)
	 * ActionMap - 将Key映射到实际执行的Action
	 *
	 * 共享的InputMap/ActionMap被设为本组件映射链末端的父映射.
	 */
    protected void installKeyboardActions() {
        // One shared InputMap is kept in UIManager under "SpinBox.ancestorInputMap", built on
        // first use and reused by later boxes. DOWN leads to spinDown, UP to spinUp, HOME to the
        // last item and END to the first.
        InputMap km = (InputMap) UIManager.get("SpinBox.ancestorInputMap");
        if (km == null) {
            km = new InputMap();
            km.put(KeyStroke.getKeyStroke("HOME"), "homePassThrough");
            km.put(KeyStroke.getKeyStroke("END"), "endPassThrough");
            km.put(KeyStroke.getKeyStroke("DOWN"), "selectNext");
            km.put(KeyStroke.getKeyStroke("KP_DOWN"), "selectNext");
            km.put(KeyStroke.getKeyStroke("UP"), "selectPrevious");
            km.put(KeyStroke.getKeyStroke("KP_UP"), "selectPrevious");
            UIManager.put("SpinBox.ancestorInputMap", km);
        }
        // The shared map is hung at the end of this box's parent chain, so any bindings set
        // directly on the box are found before it.
        for (InputMap map = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); map != null; ) {
            InputMap parent = map.getParent();
            if (parent == null) {
                // Non UI, set ancestorInputMap's parent.
                map.setParent(km);
                break;
            }
            map = parent;
        }

        // The ActionMap is shared and chained the same way, so the key names above resolve to the
        // actions in createActionMap.
        ActionMap am = (ActionMap) UIManager.get("SpinBox.actionMap");
        if (am == null) {
            am = createActionMap();
            UIManager.put("SpinBox.actionMap", am);
        }
        // 给当前的Spinbox的actionmap设置父为系统化的actionmap
        for (ActionMap amap = getActionMap(); amap != null; ) {
            ActionMap parent = amap.getParent();
            if (parent == null) {
                amap.setParent(am);
                break;
            }
            amap = parent;
        }
    }

    /**
	 *
	 * 创建KeyStroke动作
	 *
	 * @return Returns.
	 */
    private ActionMap createActionMap() {
        // selectNext runs DownAction and so spinDown (lower index); selectPrevious runs UpAction
        // and so spinUp (higher index).
        ActionMap map = new ActionMap();
        map.put("homePassThrough", new HomeAction());
        map.put("endPassThrough", new EndAction());
        map.put("selectNext", new DownAction());
        map.put("selectPrevious", new UpAction());
        return map;
    }

    /**
	 * ItemListener增加
	 *
     * @param aListener  监听器
	 */
    public void addItemListener(ItemListener aListener) {
        // Item listeners share JComponent's listenerList with action listeners, and the class is
        // used as the key to tell them apart.
        listenerList.add(ItemListener.class, aListener);
    }

    /**
	 * ItemListener移除
	 *
     * @param aListener  监听器
	 */
    public void removeItemListener(ItemListener aListener) {
        listenerList.remove(ItemListener.class, aListener);
    }

    /**
	 * 添加ActionListener.详细信息参看AbstractButton.addActionListener
	 *
     * @param aListener  监听器
	 */
    public void addActionListener(ActionListener aListener) {
        listenerList.add(ActionListener.class, aListener);
    }

    /**
	 * 删除ActionListener
	 *
     * @param aListener  监听器
	 */
    public void removeActionListener(ActionListener aListener) {
        // Removing the associated Action goes through setAction(null), which also detaches its
        // property listener. Inside that call getAction() is already null, so the nested removal
        // reaches listenerList.
        if (aListener != null && getAction() == aListener) {
            setAction(null);
        } else {
            listenerList.remove(ActionListener.class, aListener);
        }
    }

    /**
	 * 监听器是否已按指定类型注册
	 *
	 * @param       clazz 监听器类型
	 * @param       listener 制定的监听器
	 * @return      boolean 是否已注册
	 */
    private boolean isListener(Class clazz, ActionListener listener) {
        Object[] listeners = listenerList.getListenerList();
        // The list holds class and listener pairs, so the scan steps by 2 from the end and
        // compares both by identity.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == clazz && listeners[i + 1] == listener) {
                return true;
            }
        }
        return false;
    }

    /**
	 * 处理触发ItemListener事件
	 */
    protected void fireItemStateChanged(ItemEvent event) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only entries keyed by ItemListener.class are called, last added first.
            if (listeners[i] == ItemListener.class) {
                ((ItemListener) listeners[i + 1]).itemStateChanged(event);
            }
        }
    }

    /**
	 * 处理触发ActionListener事件
	 */
    protected void fireActionEvent() {
        // The guard drops nested firing: a listener that changes the selection during dispatch
        // gets no second event. One event is built lazily, only if an ActionListener exists, with
        // getActionCommand() as its command, which may be null.
        if (!firingActionEvent) {
            firingActionEvent = true;
            ActionEvent event = null;
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    // Lazily create the event:
                    if (event == null)
                        event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand());
                    ((ActionListener) listeners[i + 1]).actionPerformed(event);
                }
            }
            firingActionEvent = false;
        }
    }

    /**
	 * 选择项目发生改变
	 */
    protected void selectedItemChanged() {
        // Listeners get a DESELECTED event for the remembered item, then a SELECTED event for the
        // new one; a null on either side skips that event.
        if (selectedItemReminder != null)
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.DESELECTED));

        // set the new selected item.
        selectedItemReminder = getModel().getSelectedItem();

        if (selectedItemReminder != null)
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selectedItemReminder, ItemEvent.SELECTED));

        // The flag tells setSelectedItem and actionPerformed that their action event has already
        // gone out.
        fireActionEvent();
        firedActionEventOnContentsChanged = true;
    }

    /*
	 * 数据模型增加了区间
	 */
    public void intervalAdded(ListDataEvent event) {
        // Added and removed intervals go through the same selection check as a content change.
        contentsChanged(event);
    }

    /*
	 * 数据模型删除了区间
	 */
    public void intervalRemoved(ListDataEvent event) {
        contentsChanged(event);
    }

    /*
	 * 数据模型内容改变,必要时派发选择改变事件
	 */
    public void contentsChanged(ListDataEvent event) {
        SpinBoxModel model = getModel();
        Object newSelectedItem = model.getSelectedItem();
        // The remembered item is compared with the model's selection, so events fire only when the
        // selection differs.
        if (selectedItemReminder == null) {
            if (newSelectedItem != null) {
                selectedItemChanged();
            }
        } else {
            if (!selectedItemReminder.equals(newSelectedItem))
                selectedItemChanged();

            // This looks at the reminder after any update above. When it is an AbstractValue, the
            // events and a repaint happen on every contents change, even when the item is equal.
            if (selectedItemReminder instanceof AbstractValue) {
                selectedItemChanged();
                repaint();
            }
        }
        // A read-only box must show a listed item. If the selection is no longer among the
        // elements, it moves to index 0, or to null when the list is empty.
        if (!isEditable() && newSelectedItem != null) {
            int c = model.getSize();
            boolean shouldResetSelectedItem = true;
            Object selectedItem = model.getSelectedItem();
            for (int i = 0; i < c; i++) {
                Object o = model.getElementAt(i);
                if (o.equals(selectedItem)) {
                    shouldResetSelectedItem = false;
                    break;
                }
            }
            if (shouldResetSelectedItem) {
                if (model.getSize() > 0)
                    setSelectedIndex(0);
                else
                    setSelectedItem(null);
            }
        }
    }

    /*
	 * 编辑器提交内容时更新选定项
	 */
    public void actionPerformed(ActionEvent e) {
        // On an editor commit, a typed item equal to an element is swapped for the model's own
        // instance and written back to an editable editor. An unlisted item is still selected as
        // typed.
        Object newItem = getEditor().getItem();
        firedActionEventOnContentsChanged = false;
        int index = getModel().indexOf(newItem);
        if (index != -1) {
            newItem = getModel().getElementAt(index);
            if (editable)
                getEditor().setItem(newItem);
        }
        // The model is set directly rather than through setSelectedItem, so the editor is not
        // overwritten; the flag logic then gives one action event, as in setSelectedItem.
        getModel().setSelectedItem(newItem);
        if (!firedActionEventOnContentsChanged)
            fireActionEvent();
        else
            firedActionEventOnContentsChanged = false;
    }

    /**
	 * ItemSelectable方法实现
	 *
	 * @return Returns.
	 */
    public Object[] getSelectedObjects() {
        // Returns a one-element array, or an empty one when nothing is selected.
        Object selectedObject = getSelectedItem();
        if (selectedObject != null)
            return new Object[]{selectedObject};
        else
            return new Object[0];
    }

    /*
	 * 向上或者向下的箭头图标
	 */
    protected static class ArrowIcon implements Icon, Serializable {

        /**
         * Directions for ArrowIcon: UP draws a triangle pointing up, and any other value draws it
         * pointing down.
         */
        public static final int UP = 0;
        public static final int DOWN = 1;
        private int direction;

        public ArrowIcon(int aDirection) {
            direction = aDirection;
        }

        /**
         * Three horizontal lines form the triangle. For DOWN, w is 6, so the rows span x 0 to 4, 1
         * to 3 and 2 to 2; UP draws the same rows in reverse order. A disabled owner is drawn in
         * Button.disabledText.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Dimension size = c.getSize();
            int w = getIconWidth();
            Color color = c.getForeground();
            if (!c.isEnabled()) {
                color = UIManager.getColor("Button.disabledText");
            }
            g.setColor(color);

            // Translate the graphics and draw the icon
            g.translate(x, y);
            if (direction == DOWN) {
                g.drawLine(0, 0, w - 2, 0);
                g.drawLine(1, 1, 1 + (w - 4), 1);
                g.drawLine(2, 2, 2 + (w - 6), 2);
            } else {
                g.drawLine(2, 0, 2 + (w - 6), 0);
                g.drawLine(1, 1, 1 + (w - 4), 1);
                g.drawLine(0, 2, w - 2, 2);
            }
            // The translation is undone so later painting on the same Graphics is not shifted.
            g.translate(-x, -y);
        }

        public int getIconWidth() {
            return 6;
        }

        public int getIconHeight() {
            return 4;
        }
    }

    /**
	 * Metal外观下的边框
	 */
    public static class MetalBorder extends AbstractBorder implements UIResource, Serializable {
        /**
         * The same static Insets object is returned to every caller, so changing it changes the
         * insets of every MetalBorder.
         */
        protected static Insets borderInsets = new Insets(4, 4, 4, 4);

        public Insets getBorderInsets(Component component) {
            return borderInsets;
        }

        /**
         * Enabled: a dark rectangle and a highlight rectangle one pixel lower and to the right
         * give an etched edge, and two control-colored pixels soften the corners. Disabled: one
         * shadow rectangle.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (c.isEnabled()) {
                g.translate(x, y);
                g.setColor(MetalLookAndFeel.getControlDarkShadow());
                g.drawRect(0, 0, width - 2, height - 2);
                g.setColor(MetalLookAndFeel.getControlHighlight());
                g.drawRect(1, 1, width - 2, height - 2);
                g.setColor(MetalLookAndFeel.getControl());
                g.drawLine(0, height - 1, 1, height - 2);
                g.drawLine(width - 1, 0, width - 2, 1);

                g.translate(-x, -y);

                // The focus ring sits 2 pixels inside. The cast means this border works only on a
                // KSpinBox.
                if (((KSpinBox) c).hasFocusImpl()) {
                    g.setColor(MetalLookAndFeel.getFocusColor());
                    g.drawRect(x + 2, y + 2, width - 6, height - 6);
                }
            } else {
                g.translate(x, y);

                g.setColor(MetalLookAndFeel.getControlShadow());
                g.drawRect(0, 0, width - 1, height - 1);

                g.translate(-x, -y);
            }
        }
    }

    /*
	 * 跳到最后一项的动作
	 */
    static class HomeAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Selects the last element; on an empty model the index is -1, and the selection
            // becomes null.
            KSpinBox spinBox = (KSpinBox) e.getSource();
            if (spinBox.isEnabled()) {
                spinBox.setSelectedIndex(spinBox.getModel().getSize() - 1);
                spinBox.repaint();
            }
        }
    }

    /*
	 * 跳到第一项的动作
	 */
    static class EndAction extends AbstractAction {
        /**
         * Mapped to the END key, yet it selects the first element; on an empty model the index is
         * -1 and the selection becomes null.
         */
        public void actionPerformed(ActionEvent e) {
            KSpinBox spinBox = (KSpinBox) e.getSource();
            if (spinBox.isEnabled()) {
                spinBox.setSelectedIndex(spinBox.getModel().getSize() > 0 ? 0 : -1);
                spinBox.repaint();
            }
        }
    }

    /*
	 * 上选项动作.
	 */
    static class UpAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Disabled boxes ignore the key; the event source must be the KSpinBox that owns the
            // ActionMap.
            KSpinBox spinBox = (KSpinBox) e.getSource();
            if (spinBox.isEnabled()) {
                spinBox.spinUp();
            }
        }
    }

    /*
	 * 下选项动作.
	 */
    static class DownAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            // Same as UpAction, stepping with spinDown instead.
            KSpinBox spinBox = (KSpinBox) e.getSource();
            if (spinBox.isEnabled()) {
                spinBox.spinDown();
            }
        }
    }

    /**
	 * 按钮
	 */
    protected class MetalArrowButton extends JButton {
        public MetalArrowButton(int direction) {
            // The Metal arrow is drawn by ArrowIcon on an ordinary button.
            super(new ArrowIcon(direction));
        }

        /**
         * Arrow buttons are skipped by Tab traversal, so keyboard focus lands only on the box or
         * its editor.
         */
        public boolean isFocusTraversable() {
            return false;
        }
    }

    /**
	 * 箭头按钮
	 */
    protected class ArrowButton extends BasicArrowButton implements Serializable {
        public ArrowButton(int direction) {
            super(direction);
        }

        public boolean isFocusTraversable() {
            return false;
        }
    }

    /**
	 * 属性处理,集合所有属性通知事件
	 */
    protected class PropertryHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // "editable" and "renderer" need nothing here; their setters already invalidate.
            String property = event.getPropertyName();

            if ("editable".equals(property)) {
            } else if ("renderer".equals(property)) {
            } else if ("enabled".equals(property)) {
                invalidate();
                validate();
                repaint();
            } else if ("reiterate".equals(property)) {
                invalidate();
                validate();
                repaint();
            } else if ("continuousScroll".equals(property)) {
                // The listener is always removed first and added back only for true, so toggling
                // never registers it twice.
                if (repeater != null)
                    repeater.removeActionListener(repeaterListener);
                if (Boolean.TRUE.equals(event.getNewValue())) {
                    if (repeater == null)
                        repeater = new Timer(200, repeaterListener);
                    else
                        repeater.addActionListener(repeaterListener);
                }
            } else if ("editor".equals(property)) {
                // This local shadows the field, which setEditor has already assigned; the branch
                // only swaps child components and focus listeners.
                SpinBoxEditor editor = (SpinBoxEditor) event.getOldValue();
                if (editor != null) {
                    editor.getEditorComponent().removeFocusListener(switchableFocusListener);
                    remove(editor.getEditorComponent());
                }

                editor = (SpinBoxEditor) event.getNewValue();
                if (editor != null) {
                    editor.getEditorComponent().addFocusListener(switchableFocusListener);
                    add(editor.getEditorComponent());
                }
            }
        }
    }

    /**
	 * 布局管理器,编辑器在左/箭头在右(从右到左排列时相反)
	 */
    protected class SpinBoxLayoutManager implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) { /* not needed */ }

        public void removeLayoutComponent(Component comp) { /* not needed */ }

        public Dimension preferredLayoutSize(Container parent) {
            // The arrow column adds min(20, height) to the editor's width: a 60 by 18 editor gives
            // 78 by 18.
            if (editor != null) {
                Component comp = editor.getEditorComponent();
                Dimension prefSize = comp.getPreferredSize();
                prefSize.width += Math.min(20, prefSize.height);
                return prefSize;
            }
            // Without an editor the box falls back to fixed sizes, 80 by 20 preferred and 40 by 20
            // minimum.
            return new Dimension(80, 20);
        }

        public Dimension minimumLayoutSize(Container parent) {
            if (editor != null) {
                Component comp = editor.getEditorComponent();
                Dimension minSize = comp.getMinimumSize();
                minSize.width += Math.min(20, minSize.height);
                return minSize;
            }
            return new Dimension(40, 20);
        }

        public void layoutContainer(Container parent) {
            KSpinBox spin = (KSpinBox) parent;
            int width = getWidth();

            int height = getHeight();
            Insets insets = getInsets();

            Component editorComp = getEditor().getEditorComponent();
            // The editor covers the value area only when editable and not hidden; otherwise it is
            // parked at (-1, -1) with zero size, where it cannot be seen.
            if (isEditable() && (!isSwitchable() || hasFocusImpl())) {
                Rectangle bounds = rectangleForCurrentValue();
                editorComp.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            } else {
                editorComp.setBounds(-1, -1, 0, 0);
            }
            Dimension arrowSize = computeArrowSize();
            int x = 0;
            // Example: width 100, insets of 2 and arrow width 10 give x = 86 left to right; right
            // to left, x is the left inset.
            if (isLeftToRight())
                x = width - (insets.left + insets.right + arrowSize.width);
            else
                x = insets.left;
            // Zero-sized arrows are invisible and cannot be clicked while the switchable box has
            // no focus.
            if (isSwitchable() && !hasFocusImpl()) {
                upArrow.setBounds(0, 0, 0, 0);
                downArrow.setBounds(0, 0, 0, 0);
            } else {
              // The up arrow fills the top half of the column and the down arrow the half below
              // it.
              upArrow.setBounds(x, insets.top, arrowSize.width, arrowSize.height);
                downArrow.setBounds(x, insets.top + arrowSize.height, arrowSize.width, arrowSize.height);
           }
        }
    }

    /**
	 * 自滚动处理
	 */
    protected class Repeater implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            // A disabled button stops the stepping; enabledArrowButtons disables the button at
            // either end of a non-wrapping list.
            if (currentButton == null || !currentButton.isEnabled())
                return;

            // A source that is neither current arrow ends the tick without stepping.
            if (upArrow == currentButton)
                spinUp();
            else if (downArrow == currentButton)
                spinDown();
            else
                return;

            repeater.start();
            repaint();
        }
    }

    /**
	 * 箭头按钮鼠标处理,支持连续滚动
	 */
    protected class ArrowMouseHandler extends MouseAdapter {
        public void mouseEntered(MouseEvent event) {
            JButton button = (JButton) event.getSource();
            if (button.isEnabled()) {
                // Dragging back onto the still-pressed button resumes repeating; mouseExited
                // pauses it.
                if (button == currentButton && currentButton.getModel().isPressed())
                    repeater.start();
            }
        }

        public void mouseExited(MouseEvent event) {
            JButton button = (JButton) event.getSource();
            if (button == currentButton && currentButton.getModel().isPressed())
                repeater.stop();
        }

        public void mousePressed(MouseEvent event) {
            // The pressed button is remembered so Repeater knows the direction for each tick.
            currentButton = (JButton) event.getSource();
            repeater.start();
            // Without continuous scrolling the timer has no listener, so one step is made here;
            // the null event is never read by Repeater.
            if (!continuousScroll)
                repeaterListener.actionPerformed(null);
            requestFocus();
        }

        public void mouseReleased(MouseEvent event) {
            // Releasing anywhere ends repeating and clears the button, so stray timer ticks return
            // early.
            currentButton = null;
            if (repeater.isRunning())
                repeater.stop();
            repaint();
        }
    }

    /**
	 * 鼠标事件
	 */
    protected class MouseHandler extends MouseAdapter {
        public void mousePressed(MouseEvent event) {
            // A click on the box body gives focus to the box or, when editable, to its editor.
            requestFocus();
        }
    }

    /**
	 * 焦点事件
	 */
    protected class SwitchableHandler extends FocusAdapter {
        public void focusGained(FocusEvent e) {
            // Gaining or losing focus flips what a switchable box shows, so layout is redone and
            // the parent repainted.
            invalidate();
            validate();
            if (getParent() != null)
                getParent().repaint();
        }

        public void focusLost(FocusEvent e) {
            invalidate();
            validate();
            if (getParent() != null)
                getParent().repaint();
        }
    }
}
