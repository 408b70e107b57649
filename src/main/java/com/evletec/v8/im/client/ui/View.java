/*
 * A minimal window contract: something that can be disposed and exposes its Shell and Display.
 */
package com.evletec.v8.im.client.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public interface View {
	void dispose();
	Shell getShell();
	Display getDisplay();
}
