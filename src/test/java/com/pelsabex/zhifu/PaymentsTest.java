/*
 * Robolectric tests for combo purchase, combo information, online recharge and the recharge-record
 * list, run against the backend configured through Waits. Payment goes through the library's
 * PaymentActivity. Its answer is picked by answerForTest and reset to "fail" after every test. pay
 * clears stray started intents, takes the charge intent the paying screen started for a result,
 * runs PaymentActivity on it and feeds its result back, so the screen's result handling runs. next
 * waits for the next started activity, checks its class and returns its intent.
 */
package com.pelsabex.zhifu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.Waits;
import com.pelsabex.entity.ComboBuyData;
import com.pelsabex.entity.RechargeRecordData;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;
import com.pelsabex.util.ui.CustomListView;
import com.pingplusplus.android.PaymentActivity;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Combo purchase, combo information, online recharge and recharge records. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	/**
	 * Resetting the answer after each test keeps a "success" set by one test from leaking into the
	 * next.
	 */
	@After
	public void unpaid() {
		PaymentActivity.answerForTest("fail");
	}

	static void expire() {
		Map<String, String> expired = new HashMap<String, String>();
		expired.put("Access_Token", "expired-token");
		Waits.prefs().add(expired);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity then
	 * consumes it, so each expected screen is taken exactly once.
	 */
	static Intent next(Activity activity, Class<?> expected) {
		Waits.until(expected.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the Ping++ stand-in on the charge and hands its answer back to the paying screen. */
	static void pay(Activity payer) {
		// Intents left over from earlier steps are dropped, so the wait below can only be
		// satisfied by the charge request.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Waits.until("charge", () -> shadowOf(payer).peekNextStartedActivity() != null);
		// The for-result entry carries the request code that receiveResult needs in order to route
		// the answer back.
		Intent charge = shadowOf(payer).getNextStartedActivityForResult().intent;
		assertEquals(PaymentActivity.class.getName(), charge.getComponent().getClassName());
		assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"order_no\""));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, charge).setup().get();
		// receiveResult matches the charge intent to its request code and delivers
		// PaymentActivity's result code and intent to the paying screen.
		shadowOf(payer).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void comboIsChosenOrderedAndPaid() throws Exception {
		Waits.mainActivity();
		expire();
		ComboBuyActivity buy = open(ComboBuyActivity.class, null);
		ListView products = (ListView) buy.findViewById(R.id.combo_listview);
		// The server returns 3 products; item 1 is the half-year combo used for the rest of the
		// test.
		Waits.until("products", () -> products.getAdapter().getCount() == 3);
		assertEquals("半年套餐", ((ComboBuyData) products.getAdapter().getItem(1)).getSkuName());
		Waits.tapRow(products, 1);
		Intent details = next(buy, ComboDetailsActivity.class);
		ComboDetailsActivity detail = open(ComboDetailsActivity.class, details);
		assertEquals("半年套餐", text(detail, R.id.combo_textview));
		assertEquals("60元/6月15天", text(detail, R.id.cost_textview));
		assertEquals("半年零十五天的存证服务", text(detail, R.id.combo_details_textview));
		detail.findViewById(R.id.combo_commit_button).performClick();
		ComboPayActivity pay = open(ComboPayActivity.class, next(detail, ComboPayActivity.class));
		// The expected period runs from today to 6 months plus 15 days later, as in "60元/6月15天";
		// for example, starting on the 10th of a month it ends on the 25th, six months on.
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, 6);
		end.add(Calendar.DATE, 15);
		SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
		assertEquals("套餐 :半年套餐", text(pay, R.id.combo_pay_title));
		assertEquals("¥60", text(pay, R.id.combo_price));
		assertEquals(day.format(Calendar.getInstance().getTime()) + "至" + day.format(end.getTime()), text(pay, R.id.use_time));

		pay.findViewById(R.id.combo_commit_button).performClick();
		// Committing with no payment method chosen only shows a toast and starts no charge.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.alipay_linearlayout).performClick();
		// getCreatedFromResId shows which drawable resource is set; choosing one method deselects
		// the other.
		assertEquals(R.drawable.combo_true, shadowOf(((android.widget.ImageView) pay.findViewById(R.id.alipay_btn)).getDrawable()).getCreatedFromResId());
		pay.findViewById(R.id.weixin_linearlayout).performClick();
		assertEquals(R.drawable.combo_false, shadowOf(((android.widget.ImageView) pay.findViewById(R.id.alipay_btn)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.combo_true, shadowOf(((android.widget.ImageView) pay.findViewById(R.id.weixin_btn)).getDrawable()).getCreatedFromResId());
		pay.findViewById(R.id.combo_commit_button).performClick();
		pay(pay);
		// The default "fail" answer leads to the "支付失败" toast and leaves the screen open.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

		PaymentActivity.answerForTest("success");
		pay.findViewById(R.id.combo_commit_button).performClick();
		pay(pay);
		Intent information = next(pay, ComboInformationActivity.class);
		// A successful payment finishes the pay, detail and buy screens together.
		assertTrue(pay.isFinishing() && buy.isFinishing() && detail.isFinishing());
		open(ComboInformationActivity.class, information);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void comboInformationWithAndWithoutAProduct() {
		Waits.mainActivity();
		expire();
		ComboInformationActivity info = open(ComboInformationActivity.class, null);
		Waits.until("product", () -> text(info, R.id.productname_textview).length() > 0);
		assertEquals("基础套餐", text(info, R.id.productname_textview));
		assertEquals("2026年01月01日", text(info, R.id.starttime_textview));
		assertEquals("2027年01月01日", text(info, R.id.endtime_textview));
		// getUserDate parses the text with the given pattern and prints it in the screen's date
		// format.
		assertEquals("1999年05月01日", info.getUserDate("1999-05-01 10:00:00", "yyyy-MM-dd hh:mm:ss")); // 2001年9月以前的日期
		// Both balances are shown with two decimals.
		assertEquals("200.00", text(info, R.id.zhanghu_textview));
		assertEquals("100.00", text(info, R.id.huancun_textview));
		assertEquals(2, ((ListView) info.findViewById(R.id.information_noscrolllistview)).getAdapter().getCount());
		info.findViewById(R.id.combo_commit_button).performClick();
		next(info, OnlineRechargeActivity.class);

		// This account has no product, so the screen shows the no-data layout and a toast.
		Waits.mainActivity("13900000002", "654321");
		ComboInformationActivity none = open(ComboInformationActivity.class, null);
		Waits.until("no product", () -> none.findViewById(R.id.nodata_relativelayout).getVisibility() == View.VISIBLE);
		assertEquals("您还没有购买套餐", ShadowToast.getTextOfLatestToast());
		none.findViewById(R.id.combo_commit_button2).performClick();
		next(none, ComboBuyActivity.class);
	}

	@Test
	public void onlineRechargeCreatesTheRechargeAndPays() {
		Waits.mainActivity();
		expire();
		OnlineRechargeActivity recharge = open(OnlineRechargeActivity.class, null);
		Waits.until("balance", () -> "200.00元".equals(text(recharge, R.id.balanceamount_textview)));
		// The preset amount button fills in "100" and turns its label white.
		recharge.findViewById(R.id.online_money_two).performClick();
		assertEquals("100", text(recharge, R.id.online_money_edittext));
		assertEquals(recharge.getResources().getColor(R.color.white), ((TextView) recharge.findViewById(R.id.money_two)).getCurrentTextColor());
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.online_commit_button).getVisibility());
		((EditText) recharge.findViewById(R.id.online_money_edittext)).setText("");
		// The commit button is hidden while the amount is empty and comes back once text is
		// entered.
		assertEquals(View.GONE, recharge.findViewById(R.id.online_commit_button).getVisibility());
		((EditText) recharge.findViewById(R.id.online_money_edittext)).setText("80");
		// The token is expired again, so the commit below must refresh it before creating the
		// recharge.
		expire();
		String refreshUrl = HttpManager.refreshtoken;
		try { // 刷新Token时网络不通,然后回复不是JSON
			// Port 1 is unreachable: the refresh fails with the network-error toast and the dialog
			// closes; a non-JSON reply then only closes the dialog.
			HttpManager.refreshtoken = "https://sso.service.example:1/SSO_NEW/appService/user/refreshtoken";
			recharge.findViewById(R.id.online_commit_button).performClick();
			Waits.until("refresh failed", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
			HttpManager.refreshtoken = "https://www.service.example/AppService/Evidence/View/x";
			recharge.findViewById(R.id.online_commit_button).performClick();
			Waits.until("refresh reply not JSON", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			HttpManager.refreshtoken = refreshUrl;
		}
		// With the real refresh URL back in place, the commit starts OnLinePayActivity carrying
		// the typed amount as "Money".
		recharge.findViewById(R.id.online_commit_button).performClick();
		Intent payIntent = next(recharge, OnLinePayActivity.class);
		assertEquals("80", payIntent.getStringExtra("Money"));
		OnLinePayActivity pay = open(OnLinePayActivity.class, payIntent);
		// Everything up to the full-width colon is stripped, leaving only the name value.
		assertEquals("张三", text(pay, R.id.name_textview).replaceAll(".*：", ""));
		pay.findViewById(R.id.alipay_linearlayout).performClick();
		pay.findViewById(R.id.online_commit_button).performClick();
		pay(pay);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rechargeRecordsPageAfterATokenRefresh() throws Exception {
		Waits.mainActivity("13700000003", "111111");
		// Creates 11 unpaid recharges with amounts 1 to 11; the list shows the newest first, so
		// item 1 has amount "11".
		for (int i = 1; i <= 11; i++) {
			ImApplication.getHttpClient().getString(HttpManager.RechargeCreate,
					new JSONObject().put("Access_Token", Waits.prefs().get("Access_Token")).put("RechargeAmount", String.valueOf(i)));
		}
		expire();
		RechargeRecordActivity records = open(RechargeRecordActivity.class, null);
		CustomListView list = (CustomListView) records.findViewById(R.id.recharge_record_customlistview);
		Waits.until("first page", () -> list.getAdapter().getCount() == 10 + 2);
		RechargeRecordData newest = (RechargeRecordData) list.getAdapter().getItem(1);
		assertEquals("11", newest.getAmount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("未支付", ((TextView) row.findViewById(R.id.pay_status)).getText().toString());
		ProxySelector network = ProxySelector.getDefault();
		// Routing every connection through a proxy at local port 1 makes requests fail; the
		// default is JVM-wide, so it is restored in finally.
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // 网络不通
		try {
			records.onLoadMore();
			Waits.until("load-more failed", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			ProxySelector.setDefault(network);
		}
		// The second page holds the 1 remaining record, and a further load shows the "no more"
		// toast.
		records.onLoadMore();
		Waits.until("second page", () -> list.getAdapter().getCount() == 11 + 2);
		records.onLoadMore();
		Waits.until("no more", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!list.isCanLoadMore());
		records.findViewById(R.id.iv_back).performClick();
		assertTrue(records.isFinishing());
	}
}
