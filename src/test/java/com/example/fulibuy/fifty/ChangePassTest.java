/*
 * Changes the password from PersonalInfoActivity. A wrong old password is refused. The right one
 * finishes the screen, empties the stored auth, drops the old token on the server and opens
 * LoginActivity. There the new password signs in again and stores a token for the same user.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.SharedPreferences;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** PersonalInfoActivity's password row: a new password signs the user out. */
public class ChangePassTest extends TestSupport {
	@Test
	public void newPasswordSignsOutAndThenSignsIn() throws Exception {
		Store.User u = server.createUser("13900000021", "secret1");
		String auth = signIn("13900000021", "secret1").getString("auth");
		MeTab me = new MeTab("139****0021");
		PersonalInfoActivity info = me.tap(R.id.image_logo, PersonalInfoActivity.class);
		info.findViewById(R.id.layout_changepass).performClick();
		ChangePassActivity a = MeTab.open(info, ChangePassActivity.class);

		MeTab.type(a, R.id.edit_oldpassword, "wrong11");
		MeTab.type(a, R.id.edit_newpassword, "secret9");
		MeTab.type(a, R.id.edit_repassword, "secret9");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor("refusal", () -> "原密码错误".equals(lastToast()));
		MeTab.type(a, R.id.edit_oldpassword, "secret1");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor("changed", a::isFinishing);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		// The default x tells a cleared auth, stored as an empty string, apart from a missing key.
		assertEquals("", prefs.getString("auth", "x"));
		assertNull("the old sign-in is gone", server.store.userByAuth(auth));
		LoginActivity login = MeTab.open(a, LoginActivity.class);
		MeTab.type(login, R.id.edit_loadnumber, "13900000021");
		MeTab.type(login, R.id.edit_password, "secret9");
		login.findViewById(R.id.btnload).performClick();
		waitFor("signed in", login::isFinishing);
		// The auth now in prefs must map to the same uid, so the login stored a fresh token that
		// the server knows.
		assertEquals(u.uid, server.store.userByAuth(prefs.getString("auth", "")).uid);
	}
}
