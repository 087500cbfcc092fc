/*
 * Renames a signed-in user. A nickname held by another user is refused and the dialog closes. A
 * free one is saved on the server and shown on the me tab. A rename while the server is stopped
 * ends in the connection-failure toast.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.EditText;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** image_editinfo on the me tab: a new nickname. */
public class ChangNameTest extends TestSupport {
	@Test
	public void newNicknameIsTheServersAndTheMeTabShowsIt() throws Exception {
		Store.User u = server.createUser("13900000011", "secret1");
		// Naming the second user 大福 makes that nickname taken when the first user asks for it.
		server.createUser("13900000012", "secret2").username = "大福";
		signIn("13900000011", "secret1");
		MeTab me = new MeTab("139****0011");
		ChangNameActivity a = me.tap(R.id.image_editinfo, ChangNameActivity.class);
		assertEquals("139****0011", ((EditText) a.findViewById(R.id.edit_changename)).getText().toString());

		MeTab.type(a, R.id.edit_changename, "大福");
		a.findViewById(R.id.btnchange).performClick();
		waitFor("refusal", () -> "该昵称已被使用".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MeTab.type(a, R.id.edit_changename, "小福");
		a.findViewById(R.id.btnchange).performClick();
		waitFor("saved", a::isFinishing);
		assertEquals("小福", server.user(u.uid).username);
		me.again("小福");

		ChangNameActivity b = start(ChangNameActivity.class, new Intent().putExtra("username", "小福"));
		// The activity gets only the username extra. The finally block restarts the server for the
		// tests that follow.
		server.stop();
		try {
			b.findViewById(R.id.btnchange).performClick();
			waitFor("network failure", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
		} finally {
			server = ShopServer.start();
		}
	}
}
