package com.evletec.v8.im.client.ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 只能输入数字的文本框
 */
public class NumberText extends Text {

	public NumberText(Composite parent, int style) {
		super(parent, style);
		addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.doit = e.text.matches("[0-9]*");
			}
		});
	}

	@Override
	protected void checkSubclass() {
	}

	@Override
	public void setText(String text) {
		super.setText(text == null ? "" : text);
	}
}
