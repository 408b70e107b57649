/*
 * Shows a fixed 600x100 window, centred on the screen, that holds a 0–100 progress bar and a
 * percent label. open() runs its own event loop and blocks until the shell is disposed. close()
 * and onProgress() hand their work to the UI thread through syncExec, so a worker thread can drive
 * the bar and then end the window.
 */
package com.evletec.v8.im.client.view;

import com.evletec.v8.im.client.IMClient;
import com.evletec.v8.im.client.swt.Toolkits;

import java.awt.Dimension;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 进度条 ProgressBar 示例
 *
 */
public class ProgressBarComplex {
	private Display display = IMClient.getMainDisplay();
	private Shell shell = new Shell(display,SWT.CLOSE);
	private ProgressBar progressBar;
	private Label ptext;
	public ProgressBarComplex(String title) {
		this.shell.setText(title);
		this.shell.setImage(IMClient.sysicon);
		Dimension d = Toolkits.getScreenSize();
		int w = 600;
		int h = 100;
		shell.setSize(w, h);
		// Centres the window; for example, a 1920x1080 screen gives the position (660, 490).
		shell.setLocation((d.width-w)/2, (d.height-h)/2);
		shell.setLayout(new GridLayout());
//	    能预测进度的进度条，范围为 0 ~ 100
		progressBar = new ProgressBar(this.shell,SWT.HORIZONTAL);
		progressBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressBar.setMaximum(100);
		progressBar.setMinimum(0);
		
		ptext = new Label(this.shell,SWT.NONE);
		ptext.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		shell.layout();
	}		
	public void open(){
		this.shell.open();
		// Keeps dispatching events on this display until close() or the close button disposes the
		// shell.
		while(!this.shell.isDisposed()){
			if(!display.readAndDispatch()){
				display.sleep();
			}
		}
	}
	public void close(){
		// syncExec runs the disposal on the UI thread and blocks the caller until it is done.
		display.syncExec(new Runnable(){
			@Override
			public void run() {
				shell.dispose();
			}
			
		});
	}
	/**
	 * Blocks the caller until the UI thread has applied the value, which is shown unchanged: 42
	 * puts the bar at 42 and the label at "42%".
	 */
	public void onProgress(final int progress){
		if(!progressBar.isDisposed()) {
			display.syncExec(new Runnable(){
				@Override
				public void run() {
					if(progressBar.isDisposed())//等界面线程时窗口已关闭
						return;
					progressBar.setSelection(progress);
					ptext.setText(progress+"%");
				}
				
			});
		}
	}
}
