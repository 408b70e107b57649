/*
 * Builds flat Swing buttons that paint only their text and icon, and creates components under the
 * system look-and-feel. Every button factory installs a basic UI and turns off border and content
 * painting. They differ in how they set size, margins, font and a hand-cursor listener. The
 * look-and-feel factory switches the global look-and-feel, builds the object by reflection through
 * instantiate, and then restores the previous look-and-feel.
 */
package com.evletec.v8.im.client.ScrTools;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.lang.reflect.Constructor;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * 描述: 简单封装构建一些组件，如构建JButton时为它添加默认的背景、边框、字体等信息<br>
 */
public class CompotentUtil {

	private static final java.awt.Font defaultFont = new java.awt.Font("宋体", java.awt.Font.PLAIN, 12);
	private static final Object LOCK = new Object();
	
	public static JButton createBtn(String name, ImageIcon icon, Dimension dimension){
		JButton btn = new JButton(name,icon);
		btn.setUI(new javax.swing.plaf.basic.BasicButtonUI());
		btn.setPreferredSize(dimension);
		btn.setBorderPainted(false);
		btn.setContentAreaFilled(false);
		btn.setFont(defaultFont);
		btn.setMargin(new Insets(0, 0, 0, 0));
		return btn;
	}
	
	/**
	 * Unlike the other variants, this one leaves the font at the look-and-feel default and takes
	 * the margin from the caller.
	 */
	public static JButton createBtn(String name, ImageIcon icon, Dimension dimension, Insets ins){
		JButton btn = new JButton(name,icon);
		btn.setUI(new javax.swing.plaf.basic.BasicButtonUI());
		btn.setPreferredSize(dimension);
		btn.setBorderPainted(false);
		btn.setContentAreaFilled(false);
		btn.setMargin(ins);
		return btn;
	}
	
	/**
	 * 创建一个指定图片和文本的按钮
	 */
	public static JButton createBtn(String name, ImageIcon icon){
		JButton btn = new JButton(name,icon);
		btn.setUI(new javax.swing.plaf.basic.BasicButtonUI());
		if(icon != null){
			btn.setPreferredSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
		}
		btn.setBorderPainted(false);
		btn.setContentAreaFilled(false);
		btn.setFont(defaultFont);
		return btn;
	}
	
	/**
	 * imgIcon must be non-null, because its width and height always set the preferred size.
	 */
	public static JButton createBtn(String name, ImageIcon imgIcon,boolean isHand){
		JButton btn_link = new JButton(name,imgIcon);
		btn_link.setUI(new javax.swing.plaf.basic.BasicButtonUI());
		btn_link.setPreferredSize(new Dimension(imgIcon.getIconWidth(),imgIcon.getIconHeight()));
		btn_link.setBorderPainted(false);
		btn_link.setContentAreaFilled(false);
		if(isHand){
			btn_link.addMouseListener(new MouseCursorChangeAdapter());
		}
		return btn_link;
	}
	
	/**
	 * 以当前系统界面风格生成对象，生成后恢复原来的界面风格
	 */
	public static <T> T createWindowsLookAndFeelCompotent(Class<? extends T> currentClass , Object ... params){
		// UIManager's look-and-feel is global, so LOCK serializes the switch. A component built
		// inside the block picks up system UI delegates, and the original look-and-feel is
		// restored right after construction. When instantiate fails, null is returned.
		synchronized(LOCK){
			LookAndFeel originalLaf = UIManager.getLookAndFeel();
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				T instanT = instantiate(currentClass,params);
				UIManager.setLookAndFeel(originalLaf);
				if(instanT instanceof JMenuItem){
					((JMenuItem)instanT).setFont(defaultFont);
				}else if(instanT instanceof JCheckBoxMenuItem){
					((JCheckBoxMenuItem)instanT).setFont(defaultFont);
				}
				return instanT;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T> T instantiate(Class<? extends T> currentClass , Object ... params){
		Class<?> [] classes = null;
		T instance = null;
		try {
			// Constructors are matched by the exact runtime class of each argument. A String
			// argument finds a (String) constructor, but a constructor declared with a supertype
			// or primitive parameter is not found, so the method returns null. An empty varargs
			// call arrives here as a zero-length array and selects the no-argument constructor.
			if(params != null){
				classes = new Class<?>[params.length];
				for(int i = 0 ; i < params.length ; i++){
					classes[i] = params[i].getClass();
				}
				Constructor<T> ctor = (Constructor<T>) currentClass.getDeclaredConstructor(classes);
				instance = ctor.newInstance(params);
			}
			else{
				Constructor<T> ctor = (Constructor<T>) currentClass.getDeclaredConstructor();
				instance = ctor.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}
}
