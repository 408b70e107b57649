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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 无边框窗口基类：自绘标题栏（最小化、最大化、关闭），皮肤背景，拖动移动。
 * 子类在 createDialogArea 中创建内容。
 */
public abstract class Window implements View {

	/**
	 * 拖动移动窗口，添加到 MouseDown、MouseMove 事件
	 */
	protected Listener listener = createMoveListener();
	/**
	 * 窗口布局
	 */
	protected GridLayout shellLayout;
	/**
	 * 系统图标
	 */
	protected Image sysicon = SourceUtils.getSysIcon();

	private String title;
	private int width;
	private int height;
	private int style;
	private boolean block;// 打开后是否等待窗口关闭
	private boolean closing;// 正在关闭（dispose 中）

	private DefinedShell shell;
	private Label titlelabel;

	public Window(String title, int width, int height, int style) {
		this(title, width, height, style, false);
	}

	public Window(String title, int width, int height, int style, boolean block) {
		this.title = title;
		this.width = width;
		this.height = height;
		this.style = style;
		this.block = block;
		shellLayout = new GridLayout();
		shellLayout.marginWidth = 1;
		shellLayout.marginHeight = 1;
		shellLayout.verticalSpacing = 0;
	}

	/**
	 * 创建窗口内容
	 */
	protected abstract Control createDialogArea(Composite parent);

	/**
	 * 窗口打开后执行
	 */
	protected void createCompletion() {
	}

	public void open() {
		shell = new DefinedShell(SWT.NO_TRIM | ((style & (SWT.RESIZE | SWT.MAX)) != 0 ? SWT.RESIZE : SWT.NONE));
		shell.setText(title);
		shell.setImage(sysicon);
		shell.setBackgroundImage(SourceUtils.getBackgroundImage());
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setLayout(shellLayout);
		shell.setSize(width, height);
		shell.setMinimumSize(Math.min(width, 400), Math.min(height, 300));
		Rectangle screen = getDisplay().getPrimaryMonitor().getClientArea();
		shell.setLocation(screen.x + (screen.width - width) / 2, screen.y + (screen.height - height) / 2);
		// 系统关闭请求交给 dispose 处理，确认关闭后再通知其余关闭监听（shellClosed）
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!closing) {
					e.doit = false;
					e.type = SWT.None;
					dispose();
				}
			}
		});

		titlelabel = createTitleBar(shell, title, style, listener, new Runnable() {
			@Override
			public void run() {
				dispose();
			}
		});

		Composite area = new Composite(shell, SWT.NONE);
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		area.setLayout(new FillLayout());
		createDialogArea(area);

		shell.layout(true, true);
		shell.open();

		getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!isClosed())
					createCompletion();
			}
		});

		if (block) {
			Display display = getDisplay();
			while (!isClosed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
	}

	public boolean isClosed() {
		return shell == null || shell.isDisposed();
	}

	@Override
	public void dispose() {
		if (!isClosed()) {
			closing = true;
			shell.close();
		}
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
	 * 显示并激活窗口
	 */
	public void setActive() {
		if (isClosed())
			return;
		if (shell.getMinimized())
			shell.setMinimized(false);
		shell.setVisible(true);
		shell.setActive();
	}

	public void forceActive() {
		if (!isClosed())
			shell.forceActive();
	}

	public void setFocus() {
		if (!isClosed())
			shell.setFocus();
	}

	/**
	 * 任务栏图标
	 */
	public void setShellImage(Image image) {
		if (!isClosed())
			shell.setImage(image);
	}

	public void setShellText(String text) {
		if (!isClosed())
			shell.setText(text);
	}

	/**
	 * 标题栏文字
	 */
	public void setTitle(String title) {
		this.title = title;
		if (titlelabel != null && !titlelabel.isDisposed())
			titlelabel.setText(title);
	}

	/**
	 * 窗口抖动
	 */
	public void twitterWindow() {
		if (isClosed())
			return;
		final Point location = shell.getLocation();
		final int[] offsets = { 8, -8, 6, -6, 4, -4, 2, -2, 0 };
		getDisplay().timerExec(30, new Runnable() {
			int i = 0;

			@Override
			public void run() {
				if (isClosed())
					return;
				shell.setLocation(location.x + offsets[i], location.y - offsets[i]);
				if (++i < offsets.length)
					getDisplay().timerExec(30, this);
			}
		});
	}

	/**
	 * 拖动控件移动所在窗口，正在改变窗口大小时不移动
	 */
	static Listener createMoveListener() {
		return new Listener() {
			int startX;
			int startY;

			@Override
			public void handleEvent(Event e) {
				Shell shell = ((Control) e.widget).getShell();
				if (e.type == SWT.MouseDown && e.button == 1) {
					startX = e.x;
					startY = e.y;
				}
				if (e.type == SWT.MouseMove && (e.stateMask & SWT.BUTTON1) != 0
						&& !(shell instanceof DefinedShell && ((DefinedShell) shell).isDraging())) {
					Point p = shell.toDisplay(e.x, e.y);
					p.x = p.x - startX;
					p.y = p.y - startY;
					shell.setLocation(p);
				}
			}
		};
	}

	/**
	 * 创建标题栏：标题文字，按样式显示最小化、最大化按钮，以及关闭按钮
	 * 
	 * @return 标题标签
	 */
	static Label createTitleBar(final Shell shell, String title, int style, Listener mover, final Runnable closer) {
		int cols = 2;
		if ((style & SWT.MIN) != 0)
			cols++;
		if ((style & SWT.MAX) != 0)
			cols++;
		Composite topline = new Composite(shell, SWT.NONE);
		GridData tplay = new GridData(GridData.FILL_HORIZONTAL);
		tplay.heightHint = 35;
		topline.setLayoutData(tplay);
		GridLayout toplay = new GridLayout(cols, false);
		toplay.marginHeight = 0;
		toplay.horizontalSpacing = 0;
		topline.setLayout(toplay);
		topline.addListener(SWT.MouseDown, mover);
		topline.addListener(SWT.MouseMove, mover);

		Label titler = new Label(topline, SWT.NONE);
		titler.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		titler.setFont(CFont.defaultfont);
		titler.setText(title == null ? "" : title);
		titler.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		titler.addListener(SWT.MouseDown, mover);
		titler.addListener(SWT.MouseMove, mover);

		if ((style & SWT.MIN) != 0) {
			ImageButton min = createTitleButton(topline, SourceUtils.getMinNormImage(), SourceUtils.getMinHoverImage(), "最小化");
			min.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					shell.setMinimized(true);
				}
			});
		}
		if ((style & SWT.MAX) != 0) {
			final ImageButton max = createTitleButton(topline, SourceUtils.getMaxNormImage(), SourceUtils.getMaxHoverImage(), "最大化");
			max.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					shell.setMaximized(!shell.getMaximized());
				}
			});
			// 最大化后显示还原按钮
			shell.addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					boolean maxed = shell.getMaximized();
					max.setData("norm", maxed ? SourceUtils.getRestNormImage() : SourceUtils.getMaxNormImage());
					max.setData("hover", maxed ? SourceUtils.getRestHoverImage() : SourceUtils.getMaxHoverImage());
					max.setImage((Image) max.getData("norm"));
					max.setToolTipText(maxed ? "还原" : "最大化");
				}
			});
		}
		ImageButton close = createTitleButton(topline, SourceUtils.getCloseNormImage(), SourceUtils.getCloseHoverImage(), "关闭");
		close.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closer.run();
			}
		});
		return titler;
	}

	private static ImageButton createTitleButton(Composite parent, Image norm, Image hover, String tip) {
		final ImageButton btn = new ImageButton(parent, norm);
		GridData lay = new GridData();
		lay.widthHint = 32;
		lay.heightHint = 32;
		btn.setLayoutData(lay);
		btn.setToolTipText(tip);
		btn.setData("norm", norm);
		btn.setData("hover", hover);
		Listener hovers = new Listener() {
			@Override
			public void handleEvent(Event e) {
				btn.setImage((Image) btn.getData(e.type == SWT.MouseEnter ? "hover" : "norm"));
			}
		};
		btn.addListener(SWT.MouseEnter, hovers);
		btn.addListener(SWT.MouseExit, hovers);
		return btn;
	}
}
