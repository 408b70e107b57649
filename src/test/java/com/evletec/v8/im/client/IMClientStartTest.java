package com.evletec.v8.im.client;

import static com.evletec.v8.im.client.ClientRun.find;
import static com.evletec.v8.im.client.ClientRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletec.v8.im.client.ui.list.CList;
import com.evletec.v8.im.client.ui.tree.CTree;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class IMClientStartTest {

	@Test
	void startLogsInToTheMainWindowAndLogoutReturnsToLogin() throws Throwable {
		final Shell[] shells = new Shell[2];
		final boolean[] loginShown = new boolean[1];
		ClientRun.run(mainwin -> {
			final Shell main = mainwin.getShell();
			assertTrue(main.isVisible());
			CTabFolder tabs = find(main, CTabFolder.class).get(0);
			StringBuilder titles = new StringBuilder();
			for (CTabItem item : tabs.getItems()) {
				titles.append(item.getText().trim()).append(',');
			}
			assertEquals("消息,联系人,群组,", titles.toString());
			waitFor(() -> find(main, CTree.class).get(0).getItemCount() > 0);
			assertTrue(find(main, CTree.class).get(0).getItem(0).getText().contains("示例科技有限公司"));
			waitFor(() -> find(main, CList.class).stream().anyMatch(l -> l.getCListItem("GROUP01") != null));

			shells[0] = main;
			Display.getDefault().timerExec(500, () -> {
				shells[1] = IMClient.getBaseShell();
				loginShown[0] = shells[1].isVisible() && find(shells[1], Combo.class).size() == 1;
				IMClient.stop(false);
			});
			mainwin.logout();
		});
		assertTrue(shells[0].isDisposed());
		assertNotSame(shells[0], shells[1]);
		assertTrue(loginShown[0]);
		assertFalse(IMClient.isrun);
	}
}
