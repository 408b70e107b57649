package com.evletec.v8.im.client.ui;

import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 无边框对话框基类：自绘标题栏，内容区，底部“确定”“取消”按钮。
 * open() 默认等待对话框关闭并返回 SWT.OK 或 SWT.CANCEL。
 */
public abstract class Dialog implements View {

	private Shell parent;
	private int style;
	private boolean block = true;// 打开后是否等待对话框关闭

	private DefinedShell shell;
	private Image backgroundImage;
	private int returnCode = SWT.CANCEL;

	private Listener listener = Window.createMoveListener();

	public Dialog(Shell parent, int style) {
		this.parent = parent;
		this.style = style;
	}

	public Dialog(Shell parent, int style, boolean block) {
		this(parent, style);
		this.block = block;
	}

	/**
	 * 对话框标题
	 */
	protected String getTitle() {
		return "";
	}

	/**
	 * 对话框初始大小，在窗口创建后调用
	 */
	protected Point getInitialSize() {
		return new Point(400, 260);
	}

	/**
	 * 创建对话框内容
	 */
	protected abstract Control createDialogArea(Composite parent);

	/**
	 * 对话框打开后执行
	 */
	protected void createCompletion() {
	}

	/**
	 * 创建底部按钮，返回 null 则不显示该按钮
	 */
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		((GridLayout) parent.getLayout()).numColumns++;
		Button button = new Button(parent, SWT.PUSH);
		GridData lay = new GridData();
		lay.widthHint = 80;
		button.setLayoutData(lay);
		button.setText(label);
		final int buttonId = id;
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressed(buttonId);
			}
		});
		if (defaultButton)
			parent.getShell().setDefaultButton(button);
		return button;
	}

	/**
	 * 按钮点击：记录返回值并关闭
	 */
	protected void buttonPressed(int buttonId) {
		returnCode = buttonId;
		close();
	}

	public int open() {
		returnCode = SWT.CANCEL;
		int shellstyle = SWT.NO_TRIM | (style & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL));
		if ((style & (SWT.RESIZE | SWT.MAX)) != 0)
			shellstyle |= SWT.RESIZE;
		shell = new DefinedShell(parent, shellstyle);
		final Shell dshell = shell;
		shell.setText(getTitle());
		shell.setImage(SourceUtils.getSysIcon());
		shell.setBackgroundImage(backgroundImage != null ? backgroundImage : SourceUtils.getBackgroundImage());
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginWidth = 1;
		shellLayout.marginHeight = 1;
		shellLayout.verticalSpacing = 0;
		shell.setLayout(shellLayout);
		// 系统关闭请求交给 close 处理
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event e) {
				e.doit = false;
				close();
			}
		});

		Window.createTitleBar(shell, getTitle(), style, listener, new Runnable() {
			@Override
			public void run() {
				close();
			}
		});

		Composite area = new Composite(shell, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new FillLayout());
		createDialogArea(area);

		Composite buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		buttonBar.setLayout(new GridLayout(0, true));
		createButton(buttonBar, SWT.OK, "确定", true);
		createButton(buttonBar, SWT.CANCEL, "取消", false);
		if (buttonBar.getChildren().length == 0)
			buttonBar.dispose();

		Point size = getInitialSize();
		shell.setSize(size);
		// 居中于父窗口，并保持在屏幕内
		Rectangle screen = getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle base = parent != null && !parent.isDisposed() && parent.isVisible() ? parent.getBounds() : screen;
		int x = base.x + (base.width - size.x) / 2;
		int y = base.y + (base.height - size.y) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.x));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.y));
		shell.setLocation(x, y);

		shell.layout(true, true);
		shell.open();
		createCompletion();

		if (block) {
			Display display = getDisplay();
			while (!dshell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		return returnCode;
	}

	public void close() {
		if (!isClosed())
			shell.dispose();
	}

	@Override
	public void dispose() {
		close();
	}

	public boolean isClosed() {
		return shell == null || shell.isDisposed();
	}

	public Shell getParent() {
		return parent;
	}

	@Override
	public Shell getShell() {
		return shell;
	}

	@Override
	public Display getDisplay() {
		return Display.getDefault();
	}

	/**
	 * 对话框背景（皮肤）
	 */
	public void setBackgroundImage(Image image) {
		this.backgroundImage = image;
		if (!isClosed())
			shell.setBackgroundImage(image);
	}
}
