/*
 * Drives rent payment from the drawer's pay row through the method list, the amount field and the
 * result screen, and checks both the screens and the payment records the backend keeps. Most tests
 * start from payScreen, which signs in the offline driver, opens the drawer and picks a method by
 * its shown text. typeAmount then feeds the amount field one character at a time. latestPayment
 * reads the backend's records after a confirm to check what went to the gateway.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.State;
import com.solsanor.sdk.pay.ChannelResult;
import hk.syratro.hktaxidriver.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/**
 * J37 paying the car rent from the drawer's pay row: the backend stand-in makes the mPay request,
 * answers the gateway's PayRequest.jsp, and the wallet channel stand-in answers unpaid unless the
 * test pays. Driver 101 (offline, one paid rent on record, R20001 $500).
 */
public class RentJobsTest extends JobTest {

	@Test
	public void aDriverPaysTheRentAndTheWalletLeavesItUnpaid() {
		payScreen("支付寶(香港)");
		typeAmount("1500.55");
		// No payment is armed on the wallet channel, so the result screen shows the unpaid state
		// checked below.
		tap(R.id.fragment_rent_payment_confirm);

		screen("RentPaymentDetailFragment");
		assertEquals("[支付不成功][][完成]", shown(a().findViewById(R.id.fragment_container)));
		assertEquals("租車", text(R.id.textview_title_png_tool_bar));
		// the server made the request (AlipayHK, 36) and the gateway took it as signed
		State.RentPayment p = latestPayment();
		// Delta 0: the server must record exactly the typed 1500.55, with no rounding on the way.
		assertEquals(1500.55, p.amount, 0);
		assertEquals("36", p.payMethod);
		assertEquals("1500.55", p.gatewayRequest.get("amt"));
		// The gateway request must carry the server's own invoice number and hash, so the order
		// sent is the order on record.
		assertEquals(p.invoiceNumber, p.gatewayRequest.get("ordernum"));
		assertEquals(p.hash, p.gatewayRequest.get("hash"));

		tap(R.id.fragment_rent_payment_detail_mtv_done);
		screen("MainOfflineFragment");
	}

	@Test
	public void aSecondTapWhileTheFirstIsSentPaysOnce() {
		payScreen("支付寶(香港)");
		typeAmount("800");
		// Counting first isolates the new payments from the one already on record; here before is
		// 1, so exactly 2 must exist after both clicks.
		int before = backend.state().rentPayments.size();
		// Two clicks back to back, with nothing run between them, put the second tap on the button
		// while the first request is still out.
		a().findViewById(R.id.fragment_rent_payment_confirm).performClick();
		a().findViewById(R.id.fragment_rent_payment_confirm).performClick();
		screen("RentPaymentDetailFragment");
		assertEquals(before + 1, backend.state().rentPayments.size());
	}

	@Test
	public void aPaidRentShowsItsReceiptAndJoinsTheHistory() {
		payScreen("WeChat Pay HK");
		// the driver types the amount and Enter makes it a price
		typeAmount("3000");
		EditText amount = a().findViewById(R.id.fragment_rent_payment_et_amount);
		// Enter reformats the value to two decimals: 3000 becomes 3000.00.
		amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("3000.00", amount.getText().toString());
		// This has to come before confirm: the next channel call then reports paid instead of
		// unpaid.
		ChannelResult.payNextPayment();
		tap(R.id.fragment_rent_payment_confirm);

		screen("RentPaymentDetailFragment");
		State.RentPayment p = latestPayment();
		assertEquals("支付成功", text(R.id.fragment_rent_payment_detail_tv_title));
		assertEquals("3000.00", text(R.id.fragment_rent_payment_detail_mtv_amount));
		assertEquals("WeChat Pay HK", text(R.id.fragment_rent_payment_detail_mtv_payment_method));
		assertEquals(p.invoiceNumber, text(R.id.fragment_rent_payment_detail_mtv_tid));
		// Only the shape of the time is checked, since its value depends on the clock.
		assertTrue(text(R.id.fragment_rent_payment_detail_mtv_time).matches("\\d\\d:\\d\\d:\\d\\d"));
		// The second method is sent as code 42, where the first was sent as 36 in the test above.
		assertEquals("42", p.payMethod);

		// the gateway tells the server; the history lists the payment with the earlier one
		backend.finishRentPayment(p.invoiceNumber, "100");
		tap(R.id.fragment_rent_payment_detail_mtv_done);
		screen("MainOfflineFragment");
		tap(R.id.button_left_png_tool_bar);
		tap(R.id.fragment_user_info_fl_pay);
		tap(R.id.fragment_rent_action_btn_transaction_record);
		RecyclerView history = a().findViewById(R.id.fragment_rent_recycler_view);
		// The history fills asynchronously. Two rows means the new payment and the seeded R20001,
		// newest first.
		waitUntil("the history", () -> history.getChildCount() == 2);
		assertTrue(rows(history).get(0), rows(history).get(0).matches("\\[" + p.invoiceNumber + "]\\[HKD : 3000.0]\\[[0-9:/ ]+]\\[SUCCESS]\\[Pending]"));
		assertTrue(rows(history).get(1), rows(history).get(1).matches("\\[R20001]\\[HKD : 500.0]\\[[0-9:/ ]+]\\[SUCCESS]\\[Reviewed]"));
	}

	@Test
	public void theRentIsAPriceWithinTheEPaymentLimits() {
		payScreen("支付寶(香港)");
		EditText amount = a().findViewById(R.id.fragment_rent_payment_et_amount);
		// five digits before the point and two after, no more
		typeAmount("123456");
		// A sixth digit before the point is refused: 123456 keeps 12345.
		assertEquals("12345", amount.getText().toString());
		amount.setText("");
		typeAmount("12.345");
		// A third decimal is refused: 12.345 keeps 12.34.
		assertEquals("12.34", amount.getText().toString());

		amount.setText("");
		tap(R.id.fragment_rent_payment_confirm);
		assertEquals("必填", amount.getError().toString());
		typeAmount("199.99");
		tap(R.id.fragment_rent_payment_confirm);
		// 199.99 is one cent under the HKD200 minimum. The field was emptied before the first
		// confirm, so it holds only these keys.
		assertEquals("每次使用電子支付最小金額為HKD200", amount.getError().toString());
		amount.setText("");
		// 7000.01 is one cent over the HKD7000 maximum.
		typeAmount("7000.01");
		tap(R.id.fragment_rent_payment_confirm);
		assertEquals("每次使用電子支付最大金額為HKD7000", amount.getError().toString());

		assertTrue(showing("RentPaymentFragment"));
		// The last record is still the seeded one, with no gateway request, and the count stays 1:
		// none of the refused amounts reached the server.
		assertNull(latestPayment().gatewayRequest);
		assertEquals(1, backend.state().rentPayments.size());
	}

	@Test
	public void cashOrAnotherWayLeadsToTheFleetsInformation() {
		startMain("rt-101-offline");
		screen("MainOfflineFragment");
		tap(R.id.button_left_png_tool_bar);
		tap(R.id.fragment_user_info_fl_pay);
		tap(R.id.fragment_rent_action_btn_pay_now);
		tap(R.id.single_payment_method_mtv_other);
		screen("RentOtherInfoFragment");
		assertEquals("[如欲以現金或其他方式繳交租金，請聯絡你的車行。]", shown(a().findViewById(R.id.fragment_container)));

		back();
		// back returns to the method list. The cash link on the amount screen leads to the same
		// information screen as the other-way row.
		chooseMethod("WeChat Pay HK");
		tap(R.id.fragment_rent_payment_use_cash);
		screen("RentOtherInfoFragment");
	}

	// ---- playing the driver ----

	/** From the start to the amount screen of the payment method shown as the text. */
	private void payScreen(String method) {
		startMain("rt-101-offline");
		screen("MainOfflineFragment");
		tap(R.id.button_left_png_tool_bar);
		tap(R.id.fragment_user_info_fl_pay);
		screen("RentActionFragment");
		assertEquals("電子支付交車租", text(R.id.textview_title_png_tool_bar));
		tap(R.id.fragment_rent_action_btn_pay_now);
		chooseMethod(method);
	}

	private void chooseMethod(String method) {
		RecyclerView methods = a().findViewById(R.id.fragment_rent_payment_method_rv);
		// The methods load asynchronously, and exactly two are expected.
		waitUntil("the payment methods", () -> methods.getChildCount() == 2);
		assertEquals("[支付寶(香港)][WeChat Pay HK]", shown(methods));
		// Clicks each row whose bracketed text equals the method. A name not in the list clicks
		// nothing, and the screen check below then fails.
		for (int i = 0; i < methods.getChildCount(); i++)
			if (shown(methods.getChildAt(i)).equals("[" + method + "]"))
				methods.getChildAt(i).performClick();
		// Runs the click's pending work so that the amount screen is in place before it is
		// checked.
		idle();
		screen("RentPaymentFragment");
	}

	/** Types into the amount field key by key, as its input filter sees typing. */
	private void typeAmount(String keys) {
		EditText amount = a().findViewById(R.id.fragment_rent_payment_et_amount);
		// Uses append rather than setText, so the input filter sees each key added at the end as
		// in typing, and a refused key leaves the field unchanged.
		for (char c : keys.toCharArray())
			amount.append(String.valueOf(c));
	}

	private State.RentPayment latestPayment() {
		State.RentPayment last = null;
		// Keeps the last value in the map's iteration order, which these tests take as the newest
		// payment. It is null when there are no records.
		for (State.RentPayment p : backend.state().rentPayments.values())
			last = p;
		return last;
	}

	private static List<String> rows(RecyclerView list) {
		List<String> rows = new ArrayList<>();
		// Reads only the rows currently laid out as children, which covers both rows here.
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(shown(list.getChildAt(i)));
		return rows;
	}
}
