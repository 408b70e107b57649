/*
 * Gives every combo box built by either constructor the same look: a fixed font, a one-pixel
 * colored border and, when the editor is a text field, a read-only blue display field.
 */
package com.evletec.v8.im.client.ScrTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * 描述:自定义下拉框，使其样式保持一致   <br>
 */
public class CngrainCommonJComboBox extends JComboBox {

	private static final long serialVersionUID = 8095756811910161393L;
	private static final java.awt.Font DEFAULT_FONT = new java.awt.Font("宋体", java.awt.Font.PLAIN, 13);
	
	/**
	 * 创建一个默认的下拉框
	 */
	public CngrainCommonJComboBox() {
		super();
		loadCommon();
	}
	
	/**
	 * 创建一个包含给定选项的下拉框
	 * @param cbm  下拉框选项
	 */
	public CngrainCommonJComboBox(Object[] cbm) {
		super(cbm);
		loadCommon();
	}
	
	/**
	 * The combo is made editable only so the read-only text field shows the selected value.
	 * Setting the selection color to the background color hides any text highlighting.
	 */
	private void loadCommon(){
		this.setFont(DEFAULT_FONT);
		Component comp = this.getEditor().getEditorComponent();
		if(comp instanceof JTextField){
			JTextField field = (JTextField)comp;
			field.setEditable(false);
			field.setBackground(new Color(51, 153, 255));
			field.setSelectionColor(field.getBackground());
			this.setEditable(true);
		}
		this.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(126, 157, 185)));
	}
	
}
