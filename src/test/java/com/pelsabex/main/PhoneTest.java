/*
 * Exercises PhoneActivity end to end: the empty-contacts view and a recreate, contacts imported at
 * app start, calling a contact, the dial plate with its fallback and refusals, and the call log
 * that filters by typed prefix and calls again. Calls are seen as ACTION_CALL intents read through
 * dialled(). voiceRecordings() queries the voice list service directly, so comparing its count
 * before and after a call shows that a recording was registered. The static prefs helper edits one
 * preference key at a time to pick which dial-plate branch runs, and the test counts the
 * CallRecordData rows in ImApplication.db.
 */
package com.pelsabex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsabex.R;
import com.pelsabex.StartTest;
import com.pelsabex.Waits;
import com.pelsabex.entity.CallRecordData;
import com.pelsabex.entity.PersonData;
import com.pelsabex.util.HttpManager;
import com.pelsabex.util.ImApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Phone evidence: contacts, the dial plate, calls through the voice service and the call log. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

	/**
	 * Consumes the next started activity, so each dial must be read exactly once; reading again
	 * without a new dial would get a null intent.
	 */
	static String dialled() {
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call.getData().toString();
	}

	static int voiceRecordings() throws Exception {
		// Asks for up to 100 entries from index 0 with an empty QueryTime, so the count only
		// reflects all recordings while there are fewer than 100.
		JSONObject request = new JSONObject().put("Access_Token", Waits.prefs().get("Access_Token")).put("QueryTime", "")
				.put("StartIndex", 0).put("Length", 100);
		// Returns the length of the reply's Data array; a reply without that array throws, which
		// fails the test.
		return new JSONObject(ImApplication.getHttpClient().getString(HttpManager.VoiceList, request)).getJSONArray("Data").length();
	}

	/**
	 * Merges a single key into the stored preferences; an empty value makes the key read back as
	 * "", which the dial plate treats as missing.
	 */
	static void prefs(String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		Waits.prefs().add(map);
	}

	@Test
	public void contactsAndTheDialPlateCallThroughTheVoiceService() throws Exception {
		// A logged-in session has to exist before any PhoneActivity is built.
		Waits.mainActivity();
		PhoneActivity empty = Robolectric.buildActivity(PhoneActivity.class).setup().get();
		// Nothing has been imported yet, so the no-contacts layout is visible.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.rl_wulianxiren).getVisibility());
		PhoneActivity rotated = Robolectric.buildActivity(PhoneActivity.class).setup().recreate().get(); // 例如旋转屏幕
		// After recreate, framecontent holds exactly one child, so the restored activity does not
		// stack a second page on the first.
		assertEquals(1, ((ViewGroup) rotated.findViewById(R.id.framecontent)).getChildCount());

		StartTest.launch(); // imports the phone's contacts
		// Three PersonData rows are expected from the import, and the list asserts below depend on
		// that count.
		Waits.until("contacts", () -> ImApplication.db.findAll(PersonData.class).size() == 3);
		// Counted before the call, so the +1 below isolates this call's recording.
		int recordings = voiceRecordings();
		PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
		ListView contacts = (ListView) phone.findViewById(R.id.personslist);
		assertEquals(3, contacts.getAdapter().getCount());
		// The first row's alpha is "#", and it sorts ahead of the lettered row tapped next.
		assertEquals("#", ((PersonData) contacts.getAdapter().getItem(0)).getAlpha());
		Waits.tapRow(contacts, 1); // Alice, 138-0000 0003
		Waits.until("call", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The call goes to virtualNo, not to the contact's own number; that number appears only in
		// the stored call record checked below.
		assertEquals("tel:95000001", dialled());
		assertEquals(recordings + 1, voiceRecordings());

		// 拨号盘
		TextView number = (TextView) phone.findViewById(R.id.tv_content);
		// Cleared so the empty-number toast is tested from a known state.
		number.setText("");
		phone.findViewById(R.id.btn_call_out).performClick();
		assertEquals("号码为空，不能拨打!", ShadowToast.getTextOfLatestToast());
		// The keys press 1, 3, 9, 9, then delete, then 0; the delete removes the last 9, which
		// leaves "1390".
		for (int key : new int[] { R.id.btn_1, R.id.btn_3, R.id.btn_9, R.id.btn_9, R.id.btn_delete, R.id.btn_0 }) {
			phone.findViewById(key).performClick();
		}
		assertEquals("1390", number.getText().toString());
		// With a caller number the service refuses, the app dials virtualNo directly, followed by
		// two commas (pauses), the typed digits and a URI-encoded "#".
		prefs("virtuaPhoneNo", "13600000000"); // 未绑定的主叫号码: 服务拒绝, 直接拨打
		phone.findViewById(R.id.btn_call_out).performClick();
		Waits.until("fallback call", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("tel:95000001,,1390%23", dialled());
		// The incomplete-info toast comes from an awaited branch, so it is waited for instead of
		// being asserted at once.
		prefs("virtuaPhoneNo", ""); // 信息不完整
		phone.findViewById(R.id.btn_call_out).performClick();
		Waits.until("incomplete", () -> "您的信息不完整".equals(ShadowToast.getTextOfLatestToast()));
		// With virtualNo also empty the refusal is immediate and takes priority over the
		// still-empty virtuaPhoneNo, so this check runs first.
		prefs("virtualNo", "");
		phone.findViewById(R.id.btn_call_out).performClick();
		assertEquals("您的号码尚未开通语音保全功能", ShadowToast.getTextOfLatestToast());

		List<CallRecordData> calls = ImApplication.db.findAll(CallRecordData.class);
		assertEquals(3, calls.size());
		// The first record is the contact call, with the contact's name and own number; a typed
		// number that matches no contact is stored under a default name.
		assertEquals("Alice", calls.get(0).getName());
		assertEquals("13800000003", calls.get(0).getNumber());
		assertEquals("未备注", calls.get(1).getName());

		// 通话记录:最新在前,按号码前缀筛选,点击再次呼叫
		prefs("virtualNo", "95000001");
		// Restores a complete profile so the call made from the log can go through.
		prefs("virtuaPhoneNo", "13800000001");
		PhoneActivity log = Robolectric.buildActivity(PhoneActivity.class).setup().get();
		log.findViewById(R.id.bahaopanll).performClick();
		// Switching to the dial-plate tab loads the log through posted work, so the looper is
		// idled before the wait.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView history = (ListView) log.findViewById(R.id.lvdialplate);
		Waits.until("call log", () -> history.getAdapter() != null && history.getAdapter().getCount() == 3);
		// Row 0 is built straight from the adapter; the newest call comes first, and that is the
		// typed 1390.
		View row = history.getAdapter().getView(0, null, history);
		assertEquals("今天", ((TextView) row.findViewById(R.id.tv_taday)).getText().toString());
		assertEquals("1390", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
		// Typing 1, 3, 8 filters the log to numbers starting with 138; only one of the three
		// entries matches.
		log.findViewById(R.id.btn_1).performClick();
		log.findViewById(R.id.btn_3).performClick();
		log.findViewById(R.id.btn_8).performClick();
		assertEquals(1, history.getAdapter().getCount());
		Waits.tapRow(history, 0);
		Waits.until("call again", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("tel:95000001", dialled());
		// Calling again from the log adds a fourth CallRecordData row.
		assertEquals(4, ImApplication.db.findAll(CallRecordData.class).size());
	}
}
