/*
 * Plays a signed-in driver through the drawer's wallet, payout account and gift screens under
 * Robolectric, checking both the text each screen shows and what the fake backend records. Each
 * test starts the activity from a driver fixture and keeps its controller in a field, so a test
 * can pause and resume it. List rows are built straight from the adapter, so their text can be
 * read whether or not the row is laid out. Amounts and points are compared as shown strings, so
 * their formatting is part of each check.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.State;
import com.google.gson.JsonObject;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J34 the wallet, J35 the payout account, J36 gifts, from the drawer of a signed-in driver: 101
 * (offline; trips 4001 and 4002 done, 120 points, a TNG account) or 102 (online, no account).
 */
public class WalletJobsTest extends JobTest {
	/**
	 * Set by each test on start; only the gift push test uses it to pause and resume the activity.
	 */
	ActivityController<MainActivity> main;

	// ---- J34 The wallet ----

	@Test
	public void theWalletShowsIncomeAndPointsWithTheirRecords() {
		main = startMain("rt-101-offline");
		screen("MainOfflineFragment");
		drawer(3);
		waitUntil("the balances", () -> !text(R.id.total_income_wallet_fragment).isEmpty() && !text(R.id.total_point_wallet_fragment).isEmpty());
		// the driver's share of trips 4001 ($85) and 4002 ($115 and $5 tips); 4002 ended 90 minutes ago
		assertEquals("205.0", text(R.id.total_income_wallet_fragment));
		// Today's income depends on whether trip 4002 ended on today's date in the backend's zone;
		// ninety minutes back can fall on the day before, so the expected value is chosen to
		// match: +120.0 (115 + 5) or +0.0.
		boolean endedToday = LocalDate.ofInstant(backend.trip(4002).completedAt, State.ZONE).equals(backend.state().today());
		assertEquals(endedToday ? "+120.0" : "+0.0", text(R.id.today_income_wallet_fragment));
		assertEquals("120", text(R.id.total_point_wallet_fragment));
		assertEquals("錢包", text(R.id.textview_title_png_tool_bar));

		tap(R.id.income_detail_wallet_fragment);
		waitUntil("the income record", () -> records(R.id.listView_fragment_wallet_trans).size() == 1);
		// Only trip 4002 is listed, for 120.0, though the total income also counts trip 4001.
		assertEquals("[電子支付車資 #4002][120.0]", records(R.id.listView_fragment_wallet_trans).get(0));
		back();
		tap(R.id.point_detail_wallet_fragment);
		waitUntil("the points record", () -> records(R.id.listView_fragment_pocket_trans).size() == 2);
		// The two point records, 20 + 100, make up the 120 shown as the total.
		assertEquals(Arrays.asList("[接單獎勵 #4001][20.0]", "[新司機獎賞][100.0]"), records(R.id.listView_fragment_pocket_trans));
		back();
		tap(R.id.daily_point_claim_detail_wallet_fragment);
		RecyclerView objectives = a().findViewById(R.id.fragment_daily_objective_recycler_view);
		waitUntil("the daily objectives", () -> objectives.getChildCount() == 2);
		// Both daily objectives are listed as not yet claimable for this driver.
		assertEquals("[今日完成 3 單][10][Unclaimable][今日在線 2 小時][5][Unclaimable]", shown(objectives));
	}

	@Test
	public void theLuckyDrawAsksAQuizAndPaysItsPrizeOnceADay() {
		main = startMain("rt-101-offline");
		screen("MainOfflineFragment");
		drawer(3);
		waitUntil("the points", () -> text(R.id.total_point_wallet_fragment).equals("120"));
		tap(R.id.draw_fragment_wallet);
		screen("LuckyDrawQuizFragment");
		// the draw (the seed's first prize, 10 points) is the server's before the quiz
		assertEquals(130, backend.driver(101).pocketPoints);

		// Submitting with no choice only raises a toast; a wrong choice shows the wrong-answer
		// panel and the quiz can still be answered again.
		tap(R.id.button_submit_fragment_lucky_draw_quiz);
		assertEquals("請選擇答案!", ShadowToast.getTextOfLatestToast());
		tap(R.id.radiobutton_no_fragment_lucky_draw_quiz);
		tap(R.id.button_submit_fragment_lucky_draw_quiz);
		assertEquals(View.VISIBLE, a().findViewById(R.id.layout_wrong_answer_fragment_lucky_draw_quiz).getVisibility());
		tap(R.id.radiobutton_yes_fragment_lucky_draw_quiz);
		tap(R.id.button_submit_fragment_lucky_draw_quiz);
		Dialog won = dialog(null);
		assertEquals("恭喜你抽中了 10 元! 金額已存入您的eTaxi獎賞。", message(won));
		press(won, Dialog.BUTTON_POSITIVE);
		screen("WalletFragment");
		// After returning, the wallet's display catches up with the server's 130.
		waitUntil("the new points", () -> text(R.id.total_point_wallet_fragment).equals("130"));
		tap(R.id.point_detail_wallet_fragment);
		waitUntil("the prize on record", () -> records(R.id.listView_fragment_pocket_trans).size() == 3);
		assertEquals("[幸運抽獎][10.0]", records(R.id.listView_fragment_pocket_trans).get(0));
		back();

		// a second draw the same day is refused with the server's word
		tap(R.id.draw_fragment_wallet);
		// The shadow still reports the prize dialog, so the wait needs a different dialog that is
		// showing and has a message view before its text is read.
		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != won && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
		assertEquals("今日已抽獎，明天再來。", message(ShadowDialog.getLatestDialog()));
		assertEquals(130, backend.driver(101).pocketPoints);
		assertTrue(showing("WalletFragment"));
	}

	// ---- J35 The payout account ----

	@Test
	public void aDriverSetsUpABankAccountForEPayments() {
		main = startMain("rt-102-online");
		screen("MainOnlineFragment");
		drawer(4);
		// Driver 102 has no payout account, so the account screen opens on its tutorial page.
		waitUntil("the tutorials", () -> visible(R.id.ll_0_fragment_beneficiary));
		assertEquals("收款戶口", text(R.id.textview_title_png_tool_bar));
		// a tutorial opens inside the app, and back leads to the account screen again
		tap(R.id.btn_eTutorial_4);
		screen("WebTutorialFragment");
		// The loaded URL is built on the backend's base URL.
		assertEquals(backend.baseUrl() + "/register_for_epayment_tutorial", shadowOf((WebView) a().findViewById(R.id.webview_fragment_web_tutorial)).getLastLoadedUrl());
		assertEquals("登記電子支付教學", text(R.id.textview_title_png_tool_bar));
		back();
		waitUntil("the tutorials", () -> showing("BeneficiaryFragment") && visible(R.id.ll_0_fragment_beneficiary));

		bankPage();
		type(R.id.et_bank_account_holder_name_fragment_beneficiary, "LEE SIU MING");
		type(R.id.et_bank_account_fragment_beneficiary, "12345678");
		type(R.id.et_bank_account_confirmation_fragment_beneficiary, "12345678");
		tap(R.id.btn_upload_bank_info_fragment_beneficiary);
		Dialog confirm = dialog(null);
		// The confirmation lists the bank, its code and the holder, but not the account number.
		assertEquals("[銀行][恒生銀行][銀行編號][024][戶口持有人][LEE SIU MING][取消][確認]", shown(confirm.getWindow().getDecorView()));
		confirm.findViewById(R.id.dialog_confirm_bank_btn_positive).performClick();
		// Confirming saves the account and raises a second dialog; the wait skips the confirm
		// dialog, which the shadow reports as latest until a newer one appears.
		waitUntil("the saved account", () -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog().isShowing());
		Dialog saved = ShadowDialog.getLatestDialog();
		assertEquals("已設定電子收款賬戶資料,請往「文件」上載駕駛執照、的士司機證、身份證、銀行戶口和簽署", message(saved));
		assertFalse(confirm.isShowing());
		press(saved, Dialog.BUTTON_POSITIVE);
		// Acknowledging the saved dialog leads on to the documents screen it names.
		screen("UserDocumentFragment");

		JsonObject account = backend.driver(102).payoutAccount;
		// Type 2 marks the bank account here, while driver 101's account has type 1.
		assertEquals(2, account.get("default_acc_type_id").getAsInt());
		assertEquals("024", account.get("bank_code").getAsString());
		assertEquals("12345678", account.get("bank_account").getAsString());
		assertEquals("LEE SIU MING", account.get("bank_account_holder_name").getAsString());

		// back: the account screen shows the account under review, then the order board
		back();
		// With an account saved, the screen now opens on its account page instead of the
		// tutorials.
		waitUntil("the account", () -> showing("BeneficiaryFragment") && visible(R.id.ll_1_fragment_beneficiary));
		assertEquals("\n銀行賬號（預設戶口）：\n恒生銀行\nLEE SIU MING\n12345678", text(R.id.tv_bank2_fragment_beneficiary));
		assertEquals("電子支付收款驗證狀態（審核中）\n(未上載身份證、銀行戶口、簽署)", text(R.id.tv_bank4_fragment_beneficiary));
		back();
		screen("MainOnlineFragment");
	}

	@Test
	public void aBankAccountNeedsABankAndTheSameNumberTwice() {
		main = startMain("rt-102-online");
		screen("MainOnlineFragment");
		drawer(4);
		waitUntil("the tutorials", () -> visible(R.id.ll_0_fragment_beneficiary));
		tap(R.id.btn_agree_fragment_beneficiary);
		tap(R.id.ll_choose_bank_fragment_beneficiary);
		// The bank entry dialog is accepted without choosing a bank, so saving stops at the
		// missing bank.
		press(dialog(null), Dialog.BUTTON_POSITIVE);
		type(R.id.et_bank_account_holder_name_fragment_beneficiary, "LEE SIU MING");
		type(R.id.et_bank_account_fragment_beneficiary, "12345678");
		type(R.id.et_bank_account_confirmation_fragment_beneficiary, "12345678");
		tap(R.id.btn_upload_bank_info_fragment_beneficiary);
		assertEquals("請輸入銀行名稱", ShadowToast.getTextOfLatestToast());

		tap(R.id.tv_bank_name_fragment_beneficiary);
		pick("中國銀行(香港)");
		// Thirteen digits breaks the 4 to 12 digit rule.
		type(R.id.et_bank_account_fragment_beneficiary, "1234567890123");
		tap(R.id.btn_upload_bank_info_fragment_beneficiary);
		assertEquals("為4-12位數字", error(R.id.et_bank_account_fragment_beneficiary));
		// 12345687 has a valid length but differs from the confirmation 12345678, so the error
		// moves from the account field to the confirmation field.
		type(R.id.et_bank_account_fragment_beneficiary, "12345687");
		tap(R.id.btn_upload_bank_info_fragment_beneficiary);
		assertNull(error(R.id.et_bank_account_fragment_beneficiary));
		assertEquals("重複輸入的戶口號碼不一致，請重新輸入。", error(R.id.et_bank_account_confirmation_fragment_beneficiary));

		// nothing was offered for confirmation (the one dialog is the form's), nor sent
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertNull(backend.driver(102).payoutAccount);
	}

	@Test
	public void aSetAccountShowsWhatIsMissingAndChangesOnlyThroughSupport() {
		main = startMain("rt-101-offline");
		screen("MainOfflineFragment");
		drawer(4);
		// a driver with an account skips the tutorials
		waitUntil("the account", () -> visible(R.id.ll_1_fragment_beneficiary));
		// The status names only the items still missing for driver 101.
		assertEquals("電子支付收款驗證狀態(未完成登記)\n(未上載銀行戶口、簽署)", text(R.id.tv_bank4_fragment_beneficiary));
		// With an account set, the choose-bank row shows the support message instead of opening
		// the bank form, and the account page stays.
		tap(R.id.ll_choose_bank_fragment_beneficiary);
		Dialog support = dialog(null);
		assertEquals("如需更改電子收款設定，請聯絡快車通客服。", message(support));
		press(support, Dialog.BUTTON_POSITIVE);
		assertTrue(visible(R.id.ll_1_fragment_beneficiary));

		// This button leads to the documents screen, and the account type at the server is still
		// 1.
		tap(R.id.btn_bank4_fragment_beneficiary);
		screen("UserDocumentFragment");
		assertEquals(1, backend.driver(101).payoutAccount.get("default_acc_type_id").getAsInt());
	}

	// ---- J36 Gifts ----

	@Test
	public void aGiftIsRedeemedWithTheStaffCode() {
		main = startMain("rt-101-offline");
		screen("MainOfflineFragment");
		drawer(2);
		ListView list = a().findViewById(R.id.listview_gifts);
		// the header takes row 0
		waitUntil("the gift events", () -> list.getAdapter().getCount() == 3);
		// The date part is matched by any run of digits, slashes, spaces and dashes, and anything
		// may follow the progress; the row's text is the failure message, so a mismatch shows what
		// was listed.
		assertTrue(shown(row(list, 1)), shown(row(list, 1)).matches("\\[兩單送禮券]\\[[0-9/ -]+]\\[進行中]\\[已接單 2 / 目標接單 2].*"));
		assertTrue(shown(row(list, 2)), shown(row(list, 2)).matches("\\[上線獎賞]\\[[0-9/ -]+]\\[已結束]\\[總分 0 / 兌換獎賞需 50 分]\\[已在線 0 / 目標在線 30].*"));
		openGift(1);
		assertEquals("優惠活動", text(R.id.textview_title_png_tool_bar));
		assertEquals("活動期內完成兩單電召或App訂單，即可領取油站禮券一張。", text(R.id.event_description_fragment_gift_detail));
		assertEquals("可領取", text(R.id.gift_status_fragment_gift_detail));
		// The gift's id for event 61 and driver 101 keys the backend's gift record checked below.
		int gift = backend.giftJson(61, 101).get("id").getAsInt();

		// a wrong sequence redeems nothing: the gift reads the same when opened again
		code(4, 4, 4, 3);
		back();
		openGift(1);
		assertEquals("可領取", text(R.id.gift_status_fragment_gift_detail));
		assertNull(backend.state().gifts.get(gift).redeemedAt);

		// The right code 4-4-4-4 sets the redemption time at the server, and reopening shows the
		// gift as claimed.
		code(4, 4, 4, 4);
		waitUntil("the redemption", () -> "已領取".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.state().gifts.get(gift).redeemedAt);
		back();
		openGift(1);
		assertEquals("已領取", text(R.id.gift_status_fragment_gift_detail));
	}

	@Test
	public void aNewGiftEventPushOffersTheGiftInFrontOrWhenTheAppIsBack() {
		main = startMain("rt-101-offline");
		screen("MainOfflineFragment");
		int spring = backend.addGiftEvent("新春利是", "新春期間完成一單即送利是。", 0, 1, 0, 5);
		// The push carries the gift's JSON for driver 101; with the activity in front it raises an
		// offer dialog at once.
		push("NEW_GIFT_EVENT", backend.giftJson(spring, 101).toString());
		Dialog offer = dialog(null);
		assertEquals("新春利是\n\n檢視活動詳情?", message(offer));
		press(offer, Dialog.BUTTON_POSITIVE);
		// Accepting opens the gift detail, whose status shows the goal not reached.
		waitUntil("the gift", () -> showing("GiftDetailFragment") && text(R.id.gift_status_fragment_gift_detail).equals("未達標"));
		assertEquals("新春利是", text(R.id.event_name_fragment_gift_detail));
		// the server refuses a gift whose goal is not reached, and says why
		code(4, 4, 4, 4);
		waitUntil("the refusal", () -> "未達到活動目標，未能領取。".equals(ShadowToast.getTextOfLatestToast()));

		// in the background the push is a notification, kept until the app is back
		main.pause();
		int summer = backend.addGiftEvent("夏日獎賞", "夏日期間在線滿 10 小時送禮券。", 0, 0, 10, 30);
		push("NEW_GIFT_EVENT", backend.giftJson(summer, 101).toString());
		// The first posted notification carries the event's name as its text.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("夏日獎賞", String.valueOf(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		main.resume();
		Dialog later = dialog(null);
		assertEquals("夏日獎賞\n\n檢視活動詳情?", message(later));
		assertEquals("立即查看", ((AlertDialog) later).getButton(Dialog.BUTTON_POSITIVE).getText().toString());
		press(later, Dialog.BUTTON_POSITIVE);
		waitUntil("the gift", () -> text(R.id.event_name_fragment_gift_detail).equals("夏日獎賞"));
	}

	// ---- playing the driver ----

	/** Opens the drawer from the toolbar and taps its row. */
	private void drawer(int row) {
		tap(R.id.button_left_png_tool_bar);
		ListView rows = a().findViewById(R.id.list_fragment_user_info);
		rows.performItemClick(null, row, rows.getItemIdAtPosition(row));
		idle();
	}

	/** From the account screen's first page to the bank form, with Hang Seng Bank chosen. */
	private void bankPage() {
		tap(R.id.btn_agree_fragment_beneficiary);
		tap(R.id.ll_choose_bank_fragment_beneficiary);
		Dialog enter = dialog(null);
		assertEquals("電子收款戶口設定", message(enter));
		press(enter, Dialog.BUTTON_POSITIVE);
		// ll_3 is the bank form page that follows the entry dialog.
		assertTrue(visible(R.id.ll_3_fragment_beneficiary));
		tap(R.id.tv_bank_name_fragment_beneficiary);
		pick("恒生銀行");
	}

	/** Taps the row of the gift list once the list is loaded. */
	private void openGift(int row) {
		ListView list = a().findViewById(R.id.listview_gifts);
		waitUntil("the gift events", () -> list.getAdapter().getCount() > row);
		list.performItemClick(row(list, row), row, row);
		idle();
		waitUntil("the gift", () -> showing("GiftDetailFragment") && !text(R.id.gift_status_fragment_gift_detail).isEmpty());
	}

	/** Taps the gift screen's four buttons in order. */
	private void code(int... digits) {
		int[] buttons = {R.id.btn_1_fragment_gift_detail, R.id.btn_2_fragment_gift_detail, R.id.btn_3_fragment_gift_detail, R.id.btn_4_fragment_gift_detail};
		for (int d : digits)
			tap(buttons[d - 1]);
	}

	/** The rows of a transaction list: description and amount. */
	private List<String> records(int listId) {
		ListView list = a().findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i);
			rows.add("[" + ((TextView) v.findViewById(R.id.list_item_description)).getText() + "][" + ((TextView) v.findViewById(R.id.list_item_amount)).getText() + "]");
		}
		return rows;
	}

	/**
	 * getView with no view to reuse builds a fresh row, so reading does not depend on the
	 * ListView's layout or scroll position.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Returns the field's error text, or null when none is set, so tests can assert a cleared
	 * error.
	 */
	private String error(int id) {
		CharSequence e = ((TextView) a().findViewById(id)).getError();
		return e == null ? null : e.toString();
	}
}
