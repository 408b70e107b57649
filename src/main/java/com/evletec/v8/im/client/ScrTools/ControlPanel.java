/*
 * Provides a hidden toolbar of four icon buttons that act on the region selected in a Capturer:
 * edit, save, copy to the clipboard, and exit. Each image action first cuts the selected rectangle
 * out of the captured screen image through getCaptureImage, then passes it to SnapShoot or
 * GraphicsUtils. Every action except a failed save ends with exitCapturer. The panel starts
 * invisible with fixed bounds and stays hidden until something makes it visible.
 */
package com.evletec.v8.im.client.ScrTools;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 描述: 控制面板，以便用户操作：截取之后保存图片、编辑图片、获取图片到剪贴板、退出面板<br>
 */
public class ControlPanel extends JPanel {
	
	/** 操作按钮——编辑 */
	private ImageIcon edit = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_edit.png"));
	
	/**
	 * Each rollover icon replaces its normal counterpart while the pointer is over the button.
	 */
	private ImageIcon edit_entered = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_edit_mouseentered.png"));
	
	private ImageIcon ok = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_ok.png"));
	
	private ImageIcon ok_entered = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_ok_mouseentered.png"));
	
	private ImageIcon save = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_save.png"));
	
	private ImageIcon save_entered = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_save_mouseentered.png"));
	
	private ImageIcon cancel = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_cancel.png"));
	
	private ImageIcon cancel_entered = new ImageIcon(this.getClass().getClassLoader().getResource("image/capture/capture_cancel_mouseentered.png"));
	
	
	private static final long serialVersionUID = -2855989557719746956L;
	
	/**
	 * 
	 * 功能 : 通过Capturer窗口获取当前窗口所截图像<br>
	 * @param capturer Capturer窗口
	 * @return 当前窗口中选中区域的图像<br>
	 */
	private BufferedImage getCaptureImage(Capturer capturer){
		// Turning off always-on-top lets windows opened by an action appear above the capture
		// window. A failed save turns it back on.
		capturer.getCaptureWindow().setAlwaysOnTop(false);
		Rectangle rectengle = capturer.getSelectedRectangle();
		// The selected rectangle must lie inside the screen image, or getSubimage throws. The
		// result shares pixel data with the screen image.
		return capturer.getScreenImage().getSubimage(
				rectengle.x, rectengle.y, rectengle.width, rectengle.height);
	}

	/**
	 * 构造此控制面板<br>
	 */
	public ControlPanel(final Capturer capturer) {
		// 初始化外观
		setBackground(new Color(222, 238, 255));
		setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(78,
				153, 210)));
		setBounds(100, 100, 150, 28);
		setLayout(new FlowLayout(FlowLayout.LEFT, 5, 3));
		JButton editButton = createButton(edit, new ActionListener() { // 编辑截图
					public void actionPerformed(ActionEvent e) {
						// The image is cut out before exitCapturer runs, so the editor gets the
						// selection as it stood when the button was clicked.
						SnapShoot.getInstance(getCaptureImage(capturer),capturer).showFrame();
						capturer.exitCapturer();
					}
				});
		editButton.setRolloverIcon(edit_entered);
		editButton.setToolTipText("\u7F16\u8F91\u622A\u56FE");
		
		add(editButton);

		JButton saveButton = createButton(save, new ActionListener() { // 保存截图
					public void actionPerformed(ActionEvent e) {
						BufferedImage image = getCaptureImage(capturer);
						boolean isOk = GraphicsUtils.exportImage(image,capturer);
						// A false result keeps the capture open and raises the window again, so
						// the user can retry or choose another action.
						if(isOk){
							capturer.exitCapturer();
						}else{
							capturer.getCaptureWindow().setAlwaysOnTop(true);
						}
					}
				});
		saveButton.setRolloverIcon(save_entered);
		saveButton.setToolTipText("\u4fdd\u5b58\u622a\u56fe");
		add(saveButton);

		JButton okButton = createButton(ok, new ActionListener() { // 完成截图
					public void actionPerformed(ActionEvent e) {
						BufferedImage image = getCaptureImage(capturer);
						// The steps run in this order: the clipboard receives the image, then
						// callBackPaste runs, then the capture exits.
						GraphicsUtils.setClipboardImage(image);
						capturer.callBackPaste();
						capturer.exitCapturer();
					}
				});
		okButton.setRolloverIcon(ok_entered);
		okButton.setToolTipText("\u5b8c\u6210\u622a\u56fe");
		add(okButton);

		JButton cancelButton = createButton(cancel, new ActionListener() { // 取消截图
					public void actionPerformed(ActionEvent e) {
						capturer.exitCapturer();
					}
				});
		cancelButton.setRolloverIcon(cancel_entered);
		cancelButton.setToolTipText("\u9000\u51fa\u622a\u56fe");
		add(cancelButton);
		setVisible(false);
	}
	
	/**
	 * 创建操作按钮<br>
	 */
	private JButton createButton(Icon icon,ActionListener l){
		// Opaque and borderless, the button shows only its icon on the panel background. Callers
		// add the rollover icons and tooltips.
		JButton button = new JButton(icon);
		button.setOpaque(true);
		button.setBorderPainted(false);
		button.setBorder(null);
		button.addActionListener(l);
		return button;
	}
}
