/*
 * Modal dialog that asks for free text. It shows an optional message above a multi-line, wrapping
 * field that is pre-filled with initialValue. When OK is pressed it keeps the field's text, so
 * getValue can return it after the dialog finishes.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.ui.Dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InputDialog extends Dialog {
	String dialogTitle;
	String dialogMessage;
	String initialValue;
	Text input;
	String restext;

	public InputDialog(Shell parent, String dialogTitle, String dialogMessage, String initialValue) {
		super(parent, SWT.PRIMARY_MODAL | SWT.RESIZE);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.initialValue = initialValue;
	}

	protected String getTitle() {
		return dialogTitle;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(new Color(getDisplay(), 242, 242, 242));
		composite.setLayout(new GridLayout());
		// A null or empty message adds no label, so no blank row appears above the field.
		if (dialogMessage != null && !"".equals(dialogMessage)) {
			Label label = new Label(composite, SWT.NONE);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			label.setText(dialogMessage);
		}
		input = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		input.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		input.setLayoutData(new GridData(GridData.FILL_BOTH));
		// A null initial value leaves the field empty.
		if (initialValue != null) {
			input.setText(initialValue);
		}
		return composite;
	}

	protected void buttonPressed(int buttonId) {
		// Only OK copies the text. Any other button leaves restext unchanged, which is null if OK
		// was never pressed.
		if (buttonId == SWT.OK) {
			restext = input.getText();
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Null unless OK was pressed at least once.
	 */
	public String getValue() {
		return restext;
	}
}
