/*
 * Checks the messages screen opened from the me tab, and the message fragment's receiver
 * lifecycle. The first test makes the user buy out a period with a zero countdown and draws it
 * directly on the store. It then expects exactly one message naming the period number, the goods
 * and the first lucky code. The second test hosts MessageFragment in a plain FragmentActivity and
 * counts FLAG_MESSAGE receivers across recreation and destruction.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.FragmentActivity;

import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fragment.MessageFragment;

import shopserver.Store;

/** image_tips on the me tab: the messages the shop wrote, e.g. on a win. */
public class MessageTest extends TestSupport {
	@Test
	public void aWinShowsAsAMessage() throws Exception {
		Store.User u = server.createUser("13900000061", "secret1");
		signIn("13900000061", "secret1");
		Store.Period p = server.currentPeriod("11");
		server.setCountdownMs(0);
		server.sellOut(u.uid, p.gid);
		// The draw is run directly on the store while holding its monitor, so any request handling
		// that synchronizes on the store cannot see the period half-drawn.
		synchronized (server.store) {
			server.store.draw(p);
		}
		// The me tab shows the mobile masked, as 139****0061.
		MeTab me = new MeTab("139****0061");
		MessageActivity a = me.tap(R.id.image_tips, MessageActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_message);
		waitFor("messages", () -> list.getChildCount() == 1);
		String shown = String.join(" ", texts(list));
		assertTrue(shown, shown.startsWith("恭喜您获得第" + p.qishu + "期「" + p.goods.title + "」，幸运号码："
				+ p.winCodes.get(0)));
		assertEquals(1, list.getCount());
	}

	@Test
	public void messageFragmentComesBackAndLetsGoOfItsReceiver() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, MessageFragment.getInstance(c.get())).commit();
		c.get().getSupportFragmentManager().executePendingTransactions();
		// Exactly one receiver both before and after recreate: the recreated fragment replaces the
		// old registration rather than adding to it.
		assertEquals(1, receivers());
		c.recreate();
		assertEquals(1, receivers());
		c.pause().stop().destroy();
		// Destroying the host must unregister the fragment's receiver.
		assertEquals(0, receivers());
	}

	/**
	 * Counts registered receivers by the action in their filter.
	 */
	private static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("COM.EXAMPLE.DORVOBEX.FLAG_MESSAGE")).count();
	}
}
