/*
 * Shows one image file in a resizable window with a toolbar for zooming and rotating.
 * createDialogArea builds a white grid with no margins. The grid stacks the image canvas, a
 * separator and a toolbar, and loads the file passed to the constructor into the canvas. Each
 * toolbar button forwards to one canvas operation. createCompletion then sizes the image, so it
 * relies on createDialogArea having already assigned imageCanvas.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.swt.SWTImageCanvas;
import com.evletec.v8.im.client.swt.Toolkits;
import com.evletec.v8.im.client.ui.Window;
import com.evletec.v8.im.utils.SourceUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * 显示图片<br>
 * 
 */
public class ImageViewer extends Window {
	/**
	 * Read once when the class loads, so every viewer is sized from the screen size at that
	 * moment, not when the viewer opens.
	 */
	private static java.awt.Dimension dis = Toolkits.getScreenSize();
	private SWTImageCanvas imageCanvas;
	private String filepath;

	public ImageViewer(String title, String filepath) {
		// The window is three quarters of the screen each way, using integer math: a 1920x1080
		// screen gives 1440x810, and a width of 1366 gives 4098 / 4 = 1024.
		super(title, dis.width * 3 / 4, dis.height * 3 / 4, SWT.RESIZE | SWT.MIN | SWT.MAX, false);
		this.filepath = filepath;
	}

	protected Control createDialogArea(Composite parent) {
		// Clears any background image so the solid colour set next shows. The alpha of 250 out of
		// 255 leaves the shell almost opaque.
		getShell().setBackgroundImage(null);
		getShell().setBackground(new Color(getDisplay(), 2, 161, 165));
		getShell().setAlpha(250);
		Composite form = new Composite(parent, 4);
		form.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout formlay = new GridLayout();
		formlay.marginWidth = 0;
		formlay.marginHeight = 0;
		formlay.horizontalSpacing = 0;
		formlay.verticalSpacing = 0;
		form.setLayout(formlay);
		
		// FILL_BOTH gives the canvas all spare space, so the separator and toolbar keep their
		// natural heights at the bottom. The file is loaded from the path stored by the
		// constructor.
		imageCanvas = new SWTImageCanvas(form);
		imageCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		imageCanvas.loadImage(filepath);
		
		Label linel = new Label(form, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		linel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ToolBar toolbar = new ToolBar(form, SWT.FLAT | SWT.WRAP | SWT.SHADOW_IN | SWT.RIGHT);
		toolbar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolbar.setBackground(new Color(getDisplay(), 235, 238, 249));

		// Each tool item calls exactly one canvas method when clicked; this one, labelled zoom in,
		// calls zoomIn.
		ToolItem zoomInitem = new ToolItem(toolbar, SWT.PUSH);
		zoomInitem.setImage(SourceUtils.getImage("/image/component/imageviewer/ZoomIn16.png"));
		zoomInitem.setText("放大");
		zoomInitem.setToolTipText("放大");
		zoomInitem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.zoomIn();
			}
		});
		ToolItem zoomOutitem = new ToolItem(toolbar, SWT.PUSH);
		zoomOutitem.setImage(SourceUtils.getImage("/image/component/imageviewer/ZoomOut16.png"));
		zoomOutitem.setText("缩小");
		zoomOutitem.setToolTipText("缩小");
		zoomOutitem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.zoomOut();
			}
		});
		// Labelled fit to window; fitCanvas is used here, and the next item, labelled original
		// size, uses showOriginal.
		ToolItem FitWindow = new ToolItem(toolbar, SWT.PUSH);
		FitWindow.setImage(SourceUtils.getImage("/image/component/imageviewer/Fit16.png"));
		FitWindow.setText("适应窗口");
		FitWindow.setToolTipText("适应窗口");
		FitWindow.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.fitCanvas();
			}
		});
		ToolItem OriginalSize = new ToolItem(toolbar, SWT.PUSH);
		OriginalSize.setImage(SourceUtils.getImage("/image/component/imageviewer/Original16.png"));
		OriginalSize.setText("原始大小");
		OriginalSize.setToolTipText("原始大小");
		OriginalSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.showOriginal();
			}
		});
		// The item labelled counter-clockwise maps to rotateLeft, and the next one, labelled
		// clockwise, maps to rotateRight.
		ToolItem Rotate = new ToolItem(toolbar, SWT.PUSH);
		Rotate.setImage(SourceUtils.getImage("/image/component/imageviewer/Rotate16.png"));
		Rotate.setText("逆时针旋转");
		Rotate.setToolTipText("逆时针旋转");
		Rotate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.rotateLeft();
			}
		});
		ToolItem rRotate = new ToolItem(toolbar, SWT.PUSH);
		rRotate.setImage(SourceUtils.getImage("/image/component/imageviewer/rRotate16.png"));
		rRotate.setText("顺时针旋转");
		rRotate.setToolTipText("顺时针旋转");
		rRotate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				imageCanvas.rotateRight();
			}
		});
		return form;
	}

	@Override
	protected void createCompletion() {
		// Uses imageCanvas, so if this runs before createDialogArea the field is still null and
		// the call throws.
		imageCanvas.autoSize();
	}

}
