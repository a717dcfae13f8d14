/*
 * Robolectric tests that go through the drawer's profile, document, terms, settings and support
 * screens and check each result on screen, on the backend and in the requests the app sends to the
 * system. Photos are made as solid-colour images, handed to the app through the camera or the
 * gallery, and identified afterwards by the colour at the centre of the stored or shown image.
 * Most helpers depend on one another in order: home waits for the offline screen's vehicle list,
 * the drawer helpers open a row by its position, and documents waits until the document screen has
 * finished loading. main is set at the start of each test and used by every helper.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.NewOrderAlertDialog;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.VoiceManager;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J38-J42 from the drawer: the profile and its avatar, the documents and the signature, the terms,
 * the settings where the app reads them, and support. Driver 101 (offline) unless a test says
 * otherwise; 102 is online with the seeded open orders 5001..5006.
 */
public class ProfileJobsTest extends JobTest {
	/**
	 * Positions of these screens in the drawer list, passed to menu as the row to click.
	 */
	private static final int SETTINGS = 5, TERMS = 6, SUPPORT = 7, DOCUMENTS = 8;
	/**
	 * Two clearly different colours, so the colour of any stored photo shows whether it came from
	 * the camera or the gallery.
	 */
	private static final Color CAMERA = new Color(30, 120, 200), GALLERY = new Color(200, 50, 60);
	/**
	 * Set by each test before any helper is called, since every helper reads it.
	 */
	private MainActivity main;

	// ---- J38 View and edit the profile ----

	@Test
	public void theDriverEditsTheProfileWithANewAvatarFromTheCamera() throws Exception {
		// 101 is offline, so the drawer's screens open over the offline home.
		main = startMain("rt-101-offline").get();
		Fragment view = profile();
		assertEquals("陳大文", text(view, R.id.textview_name_fragment_user_info_view));
		assertEquals("chan101@example.com", text(view, R.id.textview_email_fragment_user_info_view));
		assertEquals("+85291234567", text(view, R.id.textview_emergency_fragment_user_info_view));
		assertEquals("狀態: 已收工", text(view, R.id.textview_status_fragment_user_info_view));
		ImageView avatar = view.getView().findViewById(R.id.imageview_photo_fragment_user_info_view);
		// the stand-in's avatar, decrypted with the driver's key, in place of the placeholder
		int seeded = rgb(stored(backend.driver(101).photos.get("avatar"), "k101abcdefghijkl"));
		// centre returns null until a bitmap is shown, so the wait goes on while the placeholder
		// is up.
		waitUntil("the avatar", () -> Integer.valueOf(seeded).equals(centre(avatar)));

		// The edit form shows only the given name, 大文, in its name field.
		view.getView().findViewById(R.id.edit_info_fragment_user_info_view).performClick();
		Fragment edit = screen("UserInfoEditFragment");
		assertEquals("大文", text(edit, R.id.textview_user_info_edit_name));
		assertEquals("chan101@example.com", text(edit, R.id.edittext_user_info_edit_email));
		ImageView photo = edit.getView().findViewById(R.id.imageview_user_info_edit_photo);
		waitUntil("the avatar on the form", () -> Integer.valueOf(seeded).equals(centre(photo)));
		photo.performClick();
		// A camera photo replaces the image on the form at once, before anything is sent.
		takePhoto(CAMERA);
		assertTrue(near(CAMERA, centre(photo)));
		((TextView) edit.getView().findViewById(R.id.edittext_user_info_edit_email)).setText("taiman.chan@example.com");
		edit.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// A successful save returns to the offline home.
		toast("成功更新.");
		screen("MainOfflineFragment");
		assertEquals("taiman.chan@example.com", backend.driver(101).email);
		// The seeded avatar path ends with "_seed.base64"; a different path means the new avatar
		// has been uploaded.
		waitUntil("the new avatar on the stand-in", () -> !backend.driver(101).photos.get("avatar").endsWith("_seed.base64"));
		String url = backend.driver(101).photos.get("avatar");
		assertTrue(near(CAMERA, rgb(stored(url, "k101abcdefghijkl"))));

		// the profile shows what the stand-in now holds
		waitUntil("the app to hold the new avatar", () -> url.equals(main.getData().me.photoUrl));
		view = profile();
		assertEquals("taiman.chan@example.com", text(view, R.id.textview_email_fragment_user_info_view));
		ImageView shown = view.getView().findViewById(R.id.imageview_photo_fragment_user_info_view);
		// The new avatar is read again from the backend, so its centre must be the camera colour.
		waitUntil("the new avatar", () -> centre(shown) != null && near(CAMERA, centre(shown)));
	}

	@Test
	public void aRefusedEmailKeepsTheFormWhileAGalleryAvatarStillGoesUp() throws Exception {
		main = startMain("rt-101-offline").get();
		profile().getView().findViewById(R.id.edit_info_fragment_user_info_view).performClick();
		Fragment edit = screen("UserInfoEditFragment");

		// no new photo: only the details are sent, and the stand-in refuses the address
		((TextView) edit.getView().findViewById(R.id.edittext_user_info_edit_email)).setText("chan101@");
		// A save with no new photo sends only the details; the backend refuses this email.
		edit.getView().findViewById(R.id.button_user_info_edit_save).performClick();
		toast("電郵地址格式不正確。");
		assertEquals("chan101@example.com", backend.driver(101).email);
		// The avatar is unchanged because no photo was chosen.
		assertTrue(backend.driver(101).photos.get("avatar").endsWith("_seed.base64"));
		// After a refusal the form stays open with what was typed.
		assertTrue(screen("UserInfoEditFragment").isVisible());

		// a photo from the gallery goes up on the next save, whatever becomes of the details
		ImageView photo = edit.getView().findViewById(R.id.imageview_user_info_edit_photo);
		int seeded = rgb(stored(backend.driver(101).photos.get("avatar"), "k101abcdefghijkl"));
		waitUntil("the avatar on the form", () -> Integer.valueOf(seeded).equals(centre(photo)));
		photo.performClick();
		pickFromGallery(GALLERY);
		assertTrue(near(GALLERY, centre(photo)));
		// Clears the earlier toast, so the same refusal seen next can only come from this second
		// save.
		ShadowToast.reset();
		edit.getView().findViewById(R.id.button_user_info_edit_save).performClick();
		toast("電郵地址格式不正確。");
		// The photo is uploaded even though the details are refused again.
		waitUntil("the gallery avatar", () -> !backend.driver(101).photos.get("avatar").endsWith("_seed.base64"));
		assertTrue(near(GALLERY, rgb(stored(backend.driver(101).photos.get("avatar"), "k101abcdefghijkl"))));
		// The refused email is still not saved.
		assertEquals("chan101@example.com", backend.driver(101).email);
		assertTrue(screen("UserInfoEditFragment").isVisible());
	}

	@Test
	public void aDocumentPhotoAfterANewAvatarGoesToTheDocument() throws Exception {
		main = startMain("rt-101-offline").get();
		profile().getView().findViewById(R.id.edit_info_fragment_user_info_view).performClick();
		Fragment edit = screen("UserInfoEditFragment");
		ImageView photo = edit.getView().findViewById(R.id.imageview_user_info_edit_photo);
		int seeded = rgb(stored(backend.driver(101).photos.get("avatar"), "k101abcdefghijkl"));
		waitUntil("the avatar on the form", () -> Integer.valueOf(seeded).equals(centre(photo)));
		photo.performClick();
		pickFromGallery(GALLERY);
		// Avatar and details are both accepted here.
		edit.getView().findViewById(R.id.button_user_info_edit_save).performClick();
		toast("成功更新.");
		waitUntil("the new avatar on the stand-in", () -> !backend.driver(101).photos.get("avatar").endsWith("_seed.base64"));

		// in the same sitting, the missing bank account from the gallery
		documents().getView().findViewById(R.id.layout_bank_account_fragment_document).performClick();
		// The dialog state from the avatar must not carry over: the next gallery photo has to go
		// to the bank account.
		pickFromGallery(CAMERA);
		toast("成功上傳");
		// Each stored photo keeps its own colour, so neither upload overwrote the other.
		assertTrue(near(CAMERA, rgb(stored(backend.driver(101).photos.get("bank_account"), "k101abcdefghijkl"))));
		assertTrue(near(GALLERY, rgb(stored(backend.driver(101).photos.get("avatar"), "k101abcdefghijkl"))));
	}

	// ---- J39 The documents ----

	@Test
	public void theDocumentsShowTheirStatesPreviewAndTakeAMissingOne() throws Exception {
		main = startMain("rt-101-offline").get();
		Fragment docs = documents();
		assertEquals("(已上傳)", text(docs, R.id.textview_driving_license_status_fragment_document));
		assertEquals("(已上傳)", text(docs, R.id.textview_driver_card_status_fragment_document));
		assertEquals("(已上傳)", text(docs, R.id.textview_id_card_status_fragment_document));
		// A blank status means the document is missing; uploaded ones show (已上傳).
		assertEquals("", text(docs, R.id.textview_bank_account_status_fragment_document));
		assertEquals("", text(docs, R.id.textview_signature_status_fragment_document));
		assertEquals("", text(docs, R.id.textview_covid19_status_fragment_document));

		// the identity card: the stand-in's encrypted copy, decrypted with the driver's key
		docs.getView().findViewById(R.id.layout_id_card_fragment_document).performClick();
		View preview = docs.getView().findViewById(R.id.layout_preview_and_upload_fragment_document);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals("身份證", text(docs, R.id.textview_preview_text_fragment_document));
		ImageView image = docs.getView().findViewById(R.id.imageview_preview_fragment_document);
		int idCard = rgb(stored(backend.driver(101).photos.get("id_card"), "k101abcdefghijkl"));
		waitUntil("the preview", () -> Integer.valueOf(idCard).equals(centre(image)));
		Fragment shown = docs;
		// tap first checks that the button reads 返回, then closes the preview.
		tap(docs, R.id.button_ok_fragment_document, "返回");
		assertEquals(View.GONE, preview.getVisibility());

		// the bank account is missing: a photo from the gallery goes up at once
		docs.getView().findViewById(R.id.layout_bank_account_fragment_document).performClick();
		assertEquals("上載銀行戶口", text(docs, R.id.textview_preview_text_fragment_document));
		pickFromGallery(GALLERY);
		toast("成功上傳");
		// The upload replaces the document screen with a new fragment, detected by comparing the
		// instance.
		waitUntil("the documents again", () -> screen("UserDocumentFragment") != shown);
		// The new screen has to finish loading before its rows are read.
		docs = documents(screen("UserDocumentFragment"));
		assertEquals("(已上傳)", text(docs, R.id.textview_bank_account_status_fragment_document));
		assertTrue(near(GALLERY, rgb(stored(backend.driver(101).photos.get("bank_account"), "k101abcdefghijkl"))));
	}

	@Test
	public void aMissingLicenceIsTakenWithTheCameraAndSentAsItsDocument() throws Exception {
		// Removing document 3 before the start leaves the driving licence missing.
		backend.withState(s -> s.drivers.get(101).documents.remove(3));
		main = startMain("rt-101-offline").get();
		Fragment docs = documents();
		// The missing licence shows a blank status.
		assertEquals("", text(docs, R.id.textview_driving_license_status_fragment_document));

		docs.getView().findViewById(R.id.layout_driving_license_fragment_document).performClick();
		assertEquals("上載駕駛執照", text(docs, R.id.textview_preview_text_fragment_document));
		// A missing document goes up straight after the photo is taken.
		takePhoto(CAMERA);

		// sent as document 3, and the driver is back on the home screen
		toast("成功上傳");
		screen("MainOfflineFragment");
		// The licence is stored under document key 3 on the backend.
		String licence = backend.driver(101).documents.get(3);
		assertNotNull(licence);
		assertTrue(near(CAMERA, rgb(stored(licence, "k101abcdefghijkl"))));
		// The app's own licence path must match what the backend now holds.
		assertEquals(licence, main.getData().me.license_path);
	}

	@Test
	public void theSignatureIsAgreedDrawnAndUploaded() throws Exception {
		main = startMain("rt-101-offline").get();
		documents().getView().findViewById(R.id.layout_signature_fragment_document).performClick();
		Fragment agreement = screen("SignatureAgreementFragment");
		agreement.getView().findViewById(R.id.button_agree_fragment_signature_agreement).performClick();
		Fragment pad = screen("SignatureFragment");

		// Confirming an empty pad is refused with 還沒有簽名。
		pad.getView().findViewById(R.id.button_confirm_fragment_signature).performClick();
		assertEquals("還沒有簽名。", ShadowToast.getTextOfLatestToast());
		// Drawing on the ink view gives the pad something to send.
		sign(pad.getView().findViewById(R.id.ink_view_fragment_signature));
		pad.getView().findViewById(R.id.button_confirm_fragment_signature).performClick();

		toast("成功");
		// back on the documents, whose look-ups started while the pad showed answer first
		waitUntil("the signature row", () -> "(已上傳)".equals(text(screen("UserDocumentFragment"), R.id.textview_signature_status_fragment_document)));
		BufferedImage signature = stored(backend.driver(101).photos.get("signature"), "k101abcdefghijkl");
		assertNotNull(signature);
		assertTrue("ink on the signature", darkPixels(signature) > 0);
		// The pad's fragment is removed after the upload.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("SignatureFragment"));
	}

	// ---- J40 The terms and conditions ----

	@Test
	public void acceptingTheTermsLeadsIntoTheDocumentUpload() throws Exception {
		main = startMain("rt-101-offline").get();
		home();
		Fragment terms = menu(TERMS, "TermsNConditionsFragment");
		WebView page = terms.getView().findViewById(R.id.webview_tnc_fragment_terms_n_conditions);
		assertEquals(backend.baseUrl() + "/terms_and_conditions", shadowOf(page).getLastLoadedUrl());

		// Declining shows a toast and leaves the terms on screen.
		terms.getView().findViewById(R.id.button_decline).performClick();
		assertEquals("您必須接受條款和條件才能繼續。", ShadowToast.getTextOfLatestToast());
		assertTrue(terms.isVisible());

		terms.getView().findViewById(R.id.button_accept).performClick();
		Fragment licence = screen("UploadDocumentFragment");
		assertEquals("的駕駛執照", text(licence, R.id.text_fragment_upload_document));
		// Kept so the test can check that the next upload replaces document 3.
		String before = backend.driver(101).documents.get(3);
		licence.getView().findViewById(R.id.add_photo).performClick();
		pickFromGallery(GALLERY);
		licence.getView().findViewById(R.id.button_user_info_edit_save).performClick();
		// Saving the licence moves on to the driver card upload screen.
		waitUntil("the driver card screen", () -> "的士司機證".equals(text(screen("UploadDocumentFragment"), R.id.text_fragment_upload_document)));
		// Document 3 now points to a new, gallery-coloured photo.
		assertFalse(before.equals(backend.driver(101).documents.get(3)));
		assertTrue(near(GALLERY, rgb(stored(backend.driver(101).documents.get(3), "k101abcdefghijkl"))));
	}

	// ---- J41 Settings ----

	@Test
	public void theNewOrderVoiceSwitchIsKeptAndSilencesNewOrders() {
		TextToSpeech tts = ttsEngineReady();
		// With 5003 cancelled the board has 5 orders and no clip to play.
		backend.cancelTrip(5003, 0, "乘客取消"); // no operator clip on this board
		main = startMain("rt-102-online").get();
		// orders returns -1 until the board is shown, so this wait passes only when 5 rows are
		// drawn.
		waitUntil("the open orders", () -> orders() == 5);
		Fragment settings = menu(SETTINGS, "SettingFragment");
		CompoundButton voice = settings.getView().findViewById(R.id.switch_new_order_tts_fragment_setting);
		assertTrue(voice.isChecked());
		// Turns the new-order voice off before leaving the settings.
		voice.performClick();
		main.onBackPressed();

		pushStreetOrder("荃灣站");
		waitUntil("the new order", () -> orders() == 6);
		// The new order is on the board, but its pick-up was never spoken.
		assertFalse(String.join("|", shadowOf(tts).getSpokenTextList()).contains("荃灣站"));

		// kept: the screen shows it off, and turned on again new orders are heard
		settings = menu(SETTINGS, "SettingFragment");
		voice = settings.getView().findViewById(R.id.switch_new_order_tts_fragment_setting);
		// Reopening the settings shows the switch still off, so the choice was saved.
		assertFalse(voice.isChecked());
		voice.performClick();
		main.onBackPressed();
		pushStreetOrder("朗豪坊");
		waitUntil("the next order", () -> orders() == 7);
		assertTrue(String.join("|", shadowOf(tts).getSpokenTextList()).contains("朗豪坊"));
		// The order pushed while the voice was off is not read out later either.
		assertFalse(String.join("|", shadowOf(tts).getSpokenTextList()).contains("荃灣站"));
	}

	@Test
	public void theTrafficNewsVoiceSwitchSilencesTheNewsButNotTheTicker() {
		TextToSpeech tts = ttsEngineReady();
		main = startMain("rt-101-offline").get();
		home();
		// Turns the traffic news voice off.
		menu(SETTINGS, "SettingFragment").getView().findViewById(R.id.switch_traffic_news_tts_fragment_setting).performClick();
		main.onBackPressed();

		pushTrafficNews("青沙公路近尖山隧道有意外，兩線封閉");
		TextView ticker = main.findViewById(R.id.traffic_news_marquee);
		// The ticker still shows the news while the voice is off.
		assertTrue(ticker.getText().toString().contains("青沙公路近尖山隧道有意外"));
		// Nothing about the news was spoken.
		assertFalse(String.join("|", shadowOf(tts).getSpokenTextList()).contains("青沙公路"));

		menu(SETTINGS, "SettingFragment").getView().findViewById(R.id.switch_traffic_news_tts_fragment_setting).performClick();
		main.onBackPressed();
		pushTrafficNews("吐露港公路近大埔有車輛故障");
		assertTrue(String.join("|", shadowOf(tts).getSpokenTextList()).contains("吐露港公路近大埔有車輛故障"));
		assertFalse(String.join("|", shadowOf(tts).getSpokenTextList()).contains("青沙公路"));
	}

	@Test
	public void theOrderTextSizesChangeTheBoardsRows() {
		main = startMain("rt-102-online").get();
		waitUntil("the open orders", () -> orders() == 6);
		// Defaults: pick-up text 18 on the street order in row 5, operator text 20 on row 3.
		assertEquals(18f, pickUpSize(5), 0.01);
		assertEquals(20f, operatorSize(3), 0.01);

		Fragment settings = menu(SETTINGS, "SettingFragment");
		// The larger step adds 12 to both: 18 becomes 30 and 20 becomes 32.
		settings.getView().findViewById(R.id.radio_order_text_size_larger_fragment_setting).performClick();
		main.onBackPressed();
		waitUntil("the board", () -> orders() == 6);
		// The board is drawn again after returning from the settings, so the new sizes apply.
		assertEquals(30f, pickUpSize(5), 0.01);
		assertEquals(32f, operatorSize(3), 0.01);

		// the big text switch makes the operator's orders 40 whatever the size step
		menu(SETTINGS, "SettingFragment").getView().findViewById(R.id.switch_big_order_text_size_fragment_setting).performClick();
		main.onBackPressed();
		waitUntil("the board", () -> orders() == 6);
		assertEquals(40f, operatorSize(3), 0.01);
		assertEquals(30f, pickUpSize(5), 0.01);
	}

	@Test
	public void thePopupSwitchHoldsOnlyUntilTheAppIsBackInFront() {
		ActivityController<MainActivity> ctl = startMain("rt-102-online");
		main = ctl.get();
		waitUntil("the open orders", () -> orders() == 6);
		Fragment settings = menu(SETTINGS, "SettingFragment");
		// The popup switch starts on.
		CompoundButton popup = settings.getView().findViewById(R.id.switch_show_new_order_alert_fragment_setting);
		assertTrue(popup.isChecked());
		popup.performClick();
		// Turned off, then the app goes to the background.
		ctl.pause().stop();

		pushStreetOrder("荃灣站");
		// No popup is started for a street order while the switch is off.
		assertNull(started(NewOrderAlertDialog.class));

		// back in front, the app turns the popup on again (MainActivity.onResume)
		ctl.restart().resume();
		ctl.pause().stop();
		int id = pushStreetOrder("朗豪坊");
		Intent shown = started(NewOrderAlertDialog.class);
		assertNotNull(shown);
		// The popup's data extra must carry the new order's id.
		assertTrue(shown.getStringExtra("data").contains("\"id\":" + id));
	}

	@Test
	public void theLanguageIsKeptSetsTheVoiceAndAMissingVoiceIsRefused() {
		// Only Cantonese is installed at first, so the app starts with the Cantonese voice.
		ShadowTextToSpeech.addLanguageAvailability(Text2SpeechHelper.LOCALE_CANTONESE);
		TextToSpeech tts = ttsEngineReady();
		ActivityController<MainActivity> ctl = startMain("rt-101-offline");
		main = ctl.get();
		// The engine is set to Cantonese at start.
		assertEquals(Text2SpeechHelper.LOCALE_CANTONESE, shadowOf(tts).getCurrentLanguage());
		home();
		Fragment settings = menu(SETTINGS, "SettingFragment");
		assertTrue(((CompoundButton) settings.getView().findViewById(R.id.radio_cantonese_fragment_setting)).isChecked());
		assertEquals("中文(國語)", text(settings, R.id.radio_mandarin_fragment_setting));

		// no Mandarin voice on the device: refused, the choice stays
		settings.getView().findViewById(R.id.radio_mandarin_fragment_setting).performClick();
		// The refusal leaves both the radio and the engine on Cantonese.
		assertEquals("此語言的語音未有安裝，請先安裝 Google 文字轉語音的語言數據", ShadowToast.getTextOfLatestToast());
		assertTrue(((CompoundButton) settings.getView().findViewById(R.id.radio_cantonese_fragment_setting)).isChecked());
		assertEquals(Text2SpeechHelper.LOCALE_CANTONESE, shadowOf(tts).getCurrentLanguage());

		// with the voice installed the engine speaks Mandarin at once
		ShadowTextToSpeech.addLanguageAvailability(Text2SpeechHelper.LOCALE_MANDARIN);
		// Once Mandarin is available, the engine switches at once.
		settings.getView().findViewById(R.id.radio_mandarin_fragment_setting).performClick();
		assertEquals(Text2SpeechHelper.LOCALE_MANDARIN, shadowOf(tts).getCurrentLanguage());

		// and at the next start, where Cantonese would otherwise be chosen first
		ctl.pause().stop().destroy();
		// Clearing both static singletons makes the next start build new ones rather than reuse
		// those already holding the old engine.
		ReflectionHelpers.setStaticField(VoiceManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(Text2SpeechHelper.class, "helper", null);
		// Re-creates the voice manager as it would be at a fresh app start.
		VoiceManager.init(app);
		TextToSpeech again = ttsEngineReady();
		main = startMain("rt-101-offline").get();
		// The next start picks Mandarin from the saved choice.
		assertEquals(Text2SpeechHelper.LOCALE_MANDARIN, shadowOf(again).getCurrentLanguage());
		home();
		assertTrue(((CompoundButton) menu(SETTINGS, "SettingFragment").getView().findViewById(R.id.radio_mandarin_fragment_setting)).isChecked());
	}

	// ---- J42 Contact support ----

	@Test
	public void supportIsCalledOrWhatsAppedFromTheDrawer() {
		main = startMain("rt-101-offline").get();
		home();
		Fragment support = menu(SUPPORT, "SupportFragment");
		// The support phone shown on the screen is also the number used for the call.
		assertEquals("+85255550100", text(support, R.id.textview_phone_fragment_support));

		support.getView().findViewById(R.id.button_call_fragment_support).performClick();
		androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button places a phone call straight away, with ACTION_CALL and a tel: URI.
		choice.getButton(Dialog.BUTTON_POSITIVE).performClick(); // 電話
		idle();
		Intent call = started(null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+85255550100", call.getDataString());

		// WhatsApp asks to be installed first
		support.getView().findViewById(R.id.button_whatsapp_fragment_support).performClick();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Without WhatsApp installed the app shows a toast and starts nothing.
		assertEquals("請先安裝 WhatsApp", ShadowToast.getTextOfLatestToast());
		assertNull(started(null));
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Registers a package named com.whatsapp so the app finds it installed.
		shadowOf(app.getPackageManager()).installPackage(whatsApp);
		support.getView().findViewById(R.id.button_whatsapp_fragment_support).performClick();
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent chat = started(null);
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		// With the package present the app opens a chat link through ACTION_VIEW.
		assertEquals("https://api.whatsapp.com/send?phone=+85255550100", chat.getDataString());
	}

	// ---- the driver's moves ----

	/** The drawer's header: the profile screen. */
	private Fragment profile() {
		// Waits for the home first so the drawer can be opened.
		home();
		main.findViewById(R.id.button_left_png_tool_bar).performClick();
		main.findViewById(R.id.layout_fragment_user_info).performClick();
		return screen("UserInfoViewFragment");
	}

	/** A row of the drawer's list. */
	private Fragment menu(int row, String tag) {
		// Opens the drawer; idle lets it settle before its list is clicked.
		main.findViewById(R.id.button_left_png_tool_bar).performClick();
		idle();
		// Clicks by position, so the constants must follow the list's order.
		shadowOf((ListView) main.findViewById(R.id.list_fragment_user_info)).performItemClick(row);
		return screen(tag);
	}

	/** Driver 101's home once sign-in's requests are answered: the vehicle list. */
	private void home() {
		ListView list = screen("MainOfflineFragment").getView().findViewById(R.id.list_view_vehicles);
		// A single vehicle in the list shows that the home has finished loading.
		waitUntil("the vehicle list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	/**
	 * Waits for the home, opens the documents from the drawer, then waits for them to load.
	 */
	private Fragment documents() {
		home();
		return documents(menu(DOCUMENTS, "UserDocumentFragment"));
	}

	/** The document screen once its four photo look-ups are answered. */
	private Fragment documents(Fragment docs) {
		// The covid19 row is the last to show, so it appearing means all the look-ups are
		// answered.
		waitUntil("the photo rows", () -> docs.getView().findViewById(R.id.layout_covid19_fragment_document).getVisibility() == View.VISIBLE);
		return docs;
	}

	private void tap(Fragment f, int id, String label) {
		// Checks the label first, so the test fails on the wrong button rather than clicking it.
		assertEquals(label, text(f, id));
		f.getView().findViewById(id).performClick();
		idle();
	}

	/** Chooses "從本機裡選取已有的照片" in the photo dialog, and the gallery hands back a photo. */
	private void pickFromGallery(Color colour) throws Exception {
		// Item 0 of the photo dialog is the gallery choice.
		chooseItem(0);
		// The app must have asked for a result with an ACTION_PICK intent.
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The URI uses the colour's ARGB value, so each colour gets its own content address.
		Uri picked = Uri.parse("content://media/external/images/media/" + colour.getRGB());
		byte[] bytes = photo(colour);
		// Reading the URI returns the image bytes, so the app decodes a photo of that colour.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
		// Hands the picked URI back as RESULT_OK, as the gallery would.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
	}

	/** The office posts a traffic accident (category 1, read aloud when the voice is on). */
	private void pushTrafficNews(String content) {
		// The news is stored on the backend first, so the push carries the same id.
		int id = backend.addTrafficNews(1, "交通意外", "九龍", content);
		// The push copies the news fields with the backend's current time, as the app receives
		// them.
		push("NEW_TRAFFIC_NEWS", String.format("{\"id\":%d,\"category_id\":1,\"category\":\"交通意外\",\"district_name\":\"九龍\","
				+ "\"call_centre_name\":\"\",\"created_at\":\"%s\",\"content\":\"%s\"}", id, backend.now(), content));
	}

	// ---- what the screen shows ----

	/** The orders on the board; -1 while the board is not on screen. */
	private int orders() {
		ListView board = board();
		// Returns -1 instead of failing while another screen is in front or the list has no
		// adapter yet.
		return board == null || board.getAdapter() == null ? -1 : board.getAdapter().getCount();
	}

	private float pickUpSize(int row) {
		// Draws the row fresh and reads its pick-up text size.
		return ((TextView) board().getAdapter().getView(row, null, board()).findViewById(R.id.textview_order_pickup_location)).getTextSize();
	}

	/**
	 * Reads the operator's text size from a freshly drawn row.
	 */
	private float operatorSize(int row) {
		return ((TextView) board().getAdapter().getView(row, null, board()).findViewById(R.id.textview_order_text)).getTextSize();
	}

	/** The colour at the centre of the image a view shows; null while it shows none. */
	private static Integer centre(ImageView v) {
		// Placeholder or empty images are not bitmaps, so they give null.
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return null;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Masking with 0xFFFFFF drops the alpha: the CAMERA colour (30, 120, 200) gives 0x1E78C8.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
	}

	/**
	 * Counts the pixels whose blue and green values are both below 64; a pixel of 0x000000 counts
	 * and one of 0xFFFFFF does not.
	 */
	private static int darkPixels(BufferedImage img) {
		int n = 0;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xFF) < 64 && (img.getRGB(x, y) >> 8 & 0xFF) < 64)
					n++;
		return n;
	}
}
