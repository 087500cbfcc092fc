/*
 * Tests the personal info screen reached through the me tab's avatar. The open helper creates and
 * signs in a user, then waits for the me tab to show the masked mobile and for the info screen to
 * show QQ as unbound. The avatar test passes a 120×80 PNG through the gallery result and
 * ClipImageActivity, then checks that the uploaded avatar is 80×80. The QQ test binds and unbinds
 * through the Tencent test openid, then expects a failed load with the server stopped.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.tencent.tauth.Tencent;

import shopserver.ShopServer;
import shopserver.Store;

/** image_logo on the me tab: the personal info screen, its avatar and QQ binding. */
public class PersonalInfoTest extends TestSupport {
	private PersonalInfoActivity open(String mobile) throws Exception {
		server.createUser(mobile, "secret1");
		signIn(mobile, "secret1");
		// Masks the middle four digits, so 13900000031 becomes 139****0031, as the me tab shows it
		// once signed in.
		MeTab me = new MeTab(mobile.substring(0, 3) + "****" + mobile.substring(7));
		PersonalInfoActivity info = me.tap(R.id.image_logo, PersonalInfoActivity.class);
		waitFor("info", () -> screen(info).contains("QQ绑定(未绑定)"));
		return info;
	}

	@Test
	public void galleryPictureIsCroppedSquareAndBecomesTheAvatar() throws Exception {
		PersonalInfoActivity info = open("13900000031");
		Store.User u = server.userByMobile("13900000031");
		assertTrue(screen(info).contains(u.memberid));
		String before = u.avatar;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank PNG 120 wide and 80 high, so a square crop comes out 80 by 80, the shorter side.
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registering the bytes under this Uri lets the app's content resolver read the picked
		// picture.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(png.toByteArray()));

		info.findViewById(R.id.image_logo).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_photo).performClick();
		Intent gallery = shadowOf(info).getNextStartedActivity();
		// Answers the gallery request as if the user had picked the registered Uri.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		ClipImageActivity clip = MeTab.open(info, ClipImageActivity.class);
		assertEquals(picked, clip.getIntent().getData());
		clip.findViewById(R.id.bt_ok).performClick();
		assertTrue(clip.isFinishing());
		// The clip screen's result is handed back to the info screen by hand, and the upload
		// follows from that.
		MeTab.result(info, clip);
		waitFor("uploaded", () -> !before.equals(server.userByMobile("13900000031").avatar));

		// The avatar is a URL under Store.BASE. Stripping that prefix gives the key under which
		// the uploaded bytes are kept.
		String path = u.avatar.substring(Store.BASE.length());
		BufferedImage saved = ImageIO.read(new ByteArrayInputStream(server.store.uploads.get(path)));
		assertEquals(80, saved.getWidth());
		assertEquals(80, saved.getHeight());
	}

	@Test
	public void qqBindsThroughTheSdkAndUnbinds() throws Exception {
		PersonalInfoActivity info = open("13900000032");
		Tencent.setTestOpenId("qq-open-32");
		// While unbound, a tap binds with the test openid; the next tap on the same row unbinds.
		info.findViewById(R.id.layout_qqstate).performClick();
		waitFor("bound", () -> screen(info).contains("QQ绑定(已绑定)"));
		assertEquals("绑定成功", lastToast());
		assertEquals("qq-open-32", server.userByMobile("13900000032").qqOpenid);

		info.findViewById(R.id.layout_qqstate).performClick();
		waitFor("unbound", () -> screen(info).contains("QQ绑定(未绑定)"));
		assertEquals("解绑成功", lastToast());
		assertEquals("", server.userByMobile("13900000032").qqOpenid);

		server.stop();
		try {
			// Reopening the screen with the server down must close the loading dialog and toast
			// the failure.
			start(PersonalInfoActivity.class, null);
			waitFor("the load fails", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
		} finally {
			server = ShopServer.start();
		}
	}
}
