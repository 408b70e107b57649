package com.evletec.v8.im.client.view;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.onDialog;
import static com.evletec.v8.im.client.ClientRun.press;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evletec.v8.im.client.ClientRun;
import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.list.CListItem;
import com.evletec.v8.im.client.user.User;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;

class TransferDialogTest {

	@Test
	void groupDoubleClickedInTheGroupsTabIsAForwardTarget() throws Throwable {
		ClientRun.run(mainwin -> {
			TransferDialog dialog = new TransferDialog(mainwin.getShell());
			onDialog("转发", shell -> {
				final CList groups = find(shell, CList.class).get(0);
				waitFor(() -> groups.getCListItem("GROUP01") != null);
				CListItem item = groups.getCListItem("GROUP01");
				Event e = new Event();
				e.button = 1;
				item.notifyListeners(SWT.MouseUp, e);
				item.notifyListeners(SWT.MouseDoubleClick, e);
				press(shell, "确定");
			});
			assertEquals(SWT.OK, dialog.open());
			assertEquals(1, dialog.getSelectedList().size());
			for (User user : dialog.getSelectedList()) {
				assertEquals("GROUP01", user.getId());
			}
		});
	}
}
