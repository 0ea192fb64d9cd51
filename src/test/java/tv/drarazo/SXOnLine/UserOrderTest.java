/*
 * Drives the user's order list and order detail screens against the backend's rows, with user 1
 * logged in before every test. Each test builds an activity and waits for its request to fill the
 * views. It then compares what is shown with the rows that rows returns, so the expected counts
 * and texts come from the data rather than from fixed numbers. Order screens are opened through
 * order() with the order id in the "Id" extra. The failure test wraps taps in offline so that
 * their requests fail.
 */
package tv.drarazo.SXOnLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static tv.drarazo.SXOnLine.UcTest.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** My orders: the list, its tabs and paging, the order with its certificates and the seller's phone. */
@RunWith(RobolectricTestRunner.class)
public class UserOrderTest {

	/**
	 * Runs before each test, so every screen is built for user 1, and every expected count below
	 * filters the rows by that UserId.
	 */
	@Before
	public void user() {
		login("1");
	}

	@Test
	public void listPagesUntilTheEndAndOpensAnOrder() throws Exception {
		UserOrderActivity a = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userorder_list);
		int all = rows("orders", "UserId", "1").size();
		// The first page holds at most five orders. With seven orders the list first shows five;
		// with three orders it shows all three at once.
		waitUntil(() -> count(list) == Math.min(5, all));
		// The first pull loads the rest. The second pull comes after every row is already shown,
		// and the count must stay at all, so paging stops at the end instead of adding rows again.
		pullUp(a.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> count(list) == all);
		pullUp(a.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> count(list) == all);
		assertEquals("订单号:" + rows("orders", "UserId", "1").get(1).get("OrderNumber"), text(row(list, 1), R.id.uc_userOrderNo));
		// Position 1 is the second row, the same one whose order number was just checked, so the
		// screen it starts must carry that row's OrderId.
		list.performItemClick(null, 1, 1);
		assertEquals(".OrderInfoActivity " + rows("orders", "UserId", "1").get(1).get("OrderId"), started(a));
	}

	@Test
	public void tabsFilterByTheOrderState() {
		UserOrderActivity a = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userorder_list);
		// The condition is true as soon as it is checked, so this only lets the first load pass
		// through before the tabs are tapped. It sets no expected count.
		waitUntil(() -> count(list) >= 0);
		int[] tabs = { R.id.userorder_noPay, R.id.userorder_noUse, R.id.userorder_noComment };
		for (int i = 0; i < tabs.length; i++) {
			// Tab i is expected to show the orders whose Status is i: "0" for the first tab, "1"
			// for the second and "2" for the third.
			String status = String.valueOf(i);
			long expected = rows("orders", "UserId", "1").stream().filter(o -> status.equals(o.get("Status"))).count();
			a.findViewById(tabs[i]).performClick();
			waitUntil(() -> count(list) == expected);
		}
	}

	/**
	 * Returns once the title has text, which means the order's answer has filled the page and the
	 * callers can read its fields.
	 */
	static OrderInfoActivity order(int id) {
		OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("Id", id)).setup().get();
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.orderinfo_title).length() > 0);
		return a;
	}

	@Test
	public void orderWithCertificatesAndTheSellersPhone() {
		// Order 702 is expected to be paid: its pay button is gone, it lists two certificates, and
		// its phone button starts a call.
		OrderInfoActivity a = order(702);
		assertEquals(View.GONE, a.findViewById(R.id.orderinfo_pay).getVisibility());
		ListView certs = a.findViewById(R.id.orderinfoListView);
		assertEquals(2, count(certs));
		assertEquals("点点卷:8801 2345", text(row(certs, 0), R.id.uc_CertificateKey));
		assertEquals("未使用", text(row(certs, 0), R.id.uc_CertificateStatus));
		a.findViewById(R.id.orderinfo_phone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:057585220000", call.getAction() + " " + call.getDataString());

		// Order 701 is the unpaid case, with the pay button visible. Order 703 has no phone, so
		// tapping the button must show the toast instead of starting a call.
		OrderInfoActivity unpaid = order(701);
		assertEquals("未付款", text(unpaid.getWindow().getDecorView(), R.id.orderinfo_paytime));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.orderinfo_pay).getVisibility());
		order(703).findViewById(R.id.orderinfo_phone).performClick();
		assertEquals("商户没有留电话", ShadowToast.getTextOfLatestToast());
	}

	/** a tab whose request fails leaves no old order on the screen to tap; a failed pull ends */
	@Test
	public void aTabAndAPullWhoseRequestsFail() {
		UserOrderActivity a = Robolectric.buildActivity(UserOrderActivity.class).setup().get();
		ListView list = a.findViewById(R.id.userorder_list);
		// Waits until rows are shown, so the failing tab has old rows that it must clear.
		waitUntil(() -> list.getChildCount() > 0);
		offline(() -> a.findViewById(R.id.userorder_noPay).performClick());
		assertEquals(0, list.getChildCount());

		PullToRefreshBase<ScrollView> pull = a.findViewById(R.id.pull_refresh_scrollview);
		// When the pull's request fails, the refresh indicator must still stop instead of
		// spinning.
		offline(() -> pullAndRelease(pull));
		assertFalse(pull.isRefreshing());
	}
}
