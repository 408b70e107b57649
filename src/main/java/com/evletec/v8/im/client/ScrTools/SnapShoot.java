package com.evletec.v8.im.client.ScrTools;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 截图编辑：用画笔在截图上涂画，然后保存或完成（放到剪贴板并粘贴到聊天窗口）
 */
public class SnapShoot extends JFrame {

	private static final long serialVersionUID = 1L;
	//画笔上一点
	private Point last;

	public static SnapShoot getInstance(BufferedImage image, Capturer capturer) {
		return new SnapShoot(image, capturer);
	}

	private SnapShoot(final BufferedImage image, final Capturer capturer) {
		super("编辑截图");
		final JPanel canvas = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(image, 0, 0, null);
			}
		};
		canvas.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		MouseAdapter pen = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				last = e.getPoint();
			}

			public void mouseDragged(MouseEvent e) {
				Graphics2D g = image.createGraphics();
				g.setColor(Color.RED);
				g.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.drawLine(last.x, last.y, e.getX(), e.getY());
				g.dispose();
				last = e.getPoint();
				canvas.repaint();
			}
		};
		canvas.addMouseListener(pen);
		canvas.addMouseMotionListener(pen);

		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 3));
		bar.setBackground(new Color(222, 238, 255));
		JButton saveButton = CompotentUtil.createBtn("保存", null, new Dimension(60, 24));
		saveButton.addActionListener(new ActionListener() { // 保存截图
			public void actionPerformed(ActionEvent e) {
				if (GraphicsUtils.exportImage(image, capturer)) {
					dispose();
				}
			}
		});
		bar.add(saveButton);
		JButton okButton = CompotentUtil.createBtn("完成", null, new Dimension(60, 24));
		okButton.addActionListener(new ActionListener() { // 完成截图
			public void actionPerformed(ActionEvent e) {
				GraphicsUtils.setClipboardImage(image);
				capturer.callBackPaste();
				dispose();
			}
		});
		bar.add(okButton);

		add(new JScrollPane(canvas), BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	//显示编辑窗口
	public void showFrame() {
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
