package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** What the wallet tests do on the server as the app does (HTTP), and the rows a list holds. */
final class WalletCalls {
	/** A card the test issues, charged as the card tab does. */
	static void recharge(ShopServer server, String auth, double value) throws Exception {
		Store.Card card = server.issueCard(value);
		assertEquals("y", TestSupport.call("wap/Single/fukaCharge", "fkid", card.id, "fkey", card.key, "auth", auth).getString("ok"));
	}

	/** One share of each goods' period on sale, paid from the balance (packet "" for none). */
	static void buy(ShopServer server, String auth, String packet, String... sids) throws Exception {
		for (String sid : sids) {
			TestSupport.call("wap/Jason/addToCart", "auth", auth, "fid", "" + server.currentPeriod(sid).gid, "ways", "1");
		}
		assertEquals("y", TestSupport.call("Wap/Pay/accountPayment", "auth", auth, "packet", packet).getString("ok"));
	}

	/** The rows the list's adapter holds now, each as its texts. */
	static List<String> rows(View list) {
		Adapter a = ((ListView) list).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(String.join(" ", TestSupport.texts(a.getView(i, null, (ViewGroup) list))));
		}
		return out;
	}

	/** The view with the id that the user sees (hidden fragments hold the same ids). */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(Activity a, int id) {
		List<View> todo = new ArrayList<View>();
		todo.add(a.getWindow().getDecorView());
		while (!todo.isEmpty()) {
			View v = todo.remove(0);
			if (v.getId() == id && v.isShown()) {
				return (T) v;
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					todo.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		throw new AssertionError("nothing shown with id " + id);
	}

	/** Pulls the XListView up (a tap on its footer): the next page. */
	static void more(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		a.getView(a.getCount() - 1, null, list).performClick();
	}
}
