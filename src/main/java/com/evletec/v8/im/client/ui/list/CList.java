package com.evletec.v8.im.client.ui.list;

import com.evletec.v8.im.client.ui.CFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * 列表控件，列表项为 CListItem（以 getBody() 为父控件创建）
 */
public class CList extends Composite {

	ScrolledComposite sc;
	Composite body;// 列表项容器
	CListItem slitem;// 当前选中项

	private Color LABEL_COLOR = new Color(getDisplay(), 242, 242, 242);// 分组标题背景
	private List<SelectionListener> selectionlisteners = new ArrayList<SelectionListener>();// 双击
	private List<SelectionListener> itemclicklisteners = new ArrayList<SelectionListener>();// 单击

	public CList(Composite parent, int style) {
		super(parent, style);
		_createBody();
	}

	void _createBody() {
		this.setLayout(new FillLayout());

		sc = new ScrolledComposite(this, SWT.V_SCROLL);// 仅使用纵向滚动条
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.getVerticalBar().setIncrement(20);

		body = new Composite(sc, SWT.NONE);
		body.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout bodylay = new GridLayout();
		bodylay.marginWidth = 0;
		bodylay.marginHeight = 0;
		bodylay.verticalSpacing = 0;
		body.setLayout(bodylay);

		sc.setContent(body);
		sc.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				resize();
			}
		});
	}

	public Composite getBody() {
		return body;
	}

	/**
	 * 按宽度重新计算内容高度
	 */
	void resize() {
		sc.setMinHeight(body.computeSize(sc.getClientArea().width, SWT.DEFAULT).y);
	}

	/**
	 * 更新列表显示
	 */
	@Override
	public void update() {
		body.layout(true, true);
		resize();
	}

	/**
	 * 选中列表项（单选）
	 */
	void onselect(CListItem item, Event e) {
		if (slitem != null && slitem != item && !slitem.isDisposed())
			slitem.setSelection(false);
		slitem = item;
	}

	/**
	 * 单击列表项
	 */
	void onitemclick(CListItem item, Event e) {
		fire(itemclicklisteners, item, e);
	}

	/**
	 * 双击列表项
	 */
	void ondbclick(CListItem item, Event e) {
		fire(selectionlisteners, item, e);
	}

	private void fire(List<SelectionListener> listeners, CListItem item, Event event) {
		for (SelectionListener listener : new ArrayList<SelectionListener>(listeners)) {
			SelectionEvent e = new SelectionEvent(event);
			e.widget = item;
			e.item = item;
			listener.widgetSelected(e);
		}
	}

	/**
	 * 双击列表项事件
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener != null)
			selectionlisteners.add(listener);
	}

	/**
	 * 单击列表项事件
	 */
	public void addItemClickListener(SelectionListener listener) {
		if (listener != null)
			itemclicklisteners.add(listener);
	}

	public CListItem getSelection() {
		if (slitem != null && slitem.isDisposed())
			slitem = null;
		return slitem;
	}

	private List<CListItem> getItems() {
		List<CListItem> items = new ArrayList<CListItem>();
		for (Control c : body.getChildren()) {
			if (c instanceof CListItem && !c.isDisposed())
				items.add((CListItem) c);
		}
		return items;
	}

	public CListItem getCListItem(String id) {
		if (id == null)
			return null;
		for (CListItem item : getItems()) {
			if (id.equals(item.getId()))
				return item;
		}
		return null;
	}

	public int getLength() {
		return getItems().size();
	}

	public void removeItem(CListItem item) {
		if (item == null || item.isDisposed())
			return;
		if (item == slitem)
			slitem = null;
		item.dispose();
		update();
	}

	public void clearAll() {
		for (Control c : body.getChildren()) {
			c.dispose();
		}
		slitem = null;
		update();
	}

	/**
	 * 按列表项序号升序排列
	 */
	public void sortAsc() {
		List<CListItem> items = getItems();
		Collections.sort(items, new Comparator<CListItem>() {
			@Override
			public int compare(CListItem a, CListItem b) {
				return Integer.compare(a.getIndex(), b.getIndex());
			}
		});
		for (CListItem item : items) {
			item.moveBelow(null);
		}
		update();
	}

	/**
	 * 新消息提醒（闪烁、角标）
	 */
	public void onMessage(String id, boolean show) {
		CListItem item = getCListItem(id);
		if (item != null)
			item.onMessage(show);
	}

	/**
	 * 分组标题
	 */
	public void addLabelLine(String text) {
		Label label = new Label(body, SWT.NONE);
		GridData lay = new GridData(GridData.FILL_HORIZONTAL);
		lay.heightHint = 28;
		label.setLayoutData(lay);
		label.setBackground(LABEL_COLOR);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		label.setFont(CFont.defaultfont);
		label.setText(" " + text);
	}

	/**
	 * 分隔线
	 */
	public void addSplitLine() {
		Label line = new Label(body, SWT.SEPARATOR | SWT.HORIZONTAL);
		line.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * 提示文字
	 */
	public void addTextLabe(String text) {
		Label label = new Label(body, SWT.CENTER | SWT.WRAP);
		GridData lay = new GridData(GridData.FILL_HORIZONTAL);
		lay.verticalIndent = 20;
		label.setLayoutData(lay);
		label.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
		label.setFont(CFont.defaultfont);
		label.setText(text);
	}
}
