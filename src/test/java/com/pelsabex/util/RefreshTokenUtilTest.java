/*
 * Checks RefreshTokenUtil.refreshToken and its listener. Two refreshes started together must each
 * get exactly one answer, and only one of them may succeed. An unreachable refresh URL must still
 * answer the caller with a failure message instead of leaving it waiting.
 */
package com.pelsabex.util;

import static org.junit.Assert.assertEquals;

import com.pelsabex.Waits;
import com.pelsabex.main.Login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared token refresh that the recharge records screen uses. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenUtilTest {

	/**
	 * Each listener appends to its own list, so a list's size counts how often that caller was
	 * answered; a duplicate answer would show up as size 2.
	 */
	static void refresh(final List<String> answers) {
		RefreshTokenUtil.refreshToken(RuntimeEnvironment.getApplication(), new RefreshTokenUtil.ReturnResultsListener() {
			@Override
			public void ReturnResultsSuccess() {
				answers.add("success");
			}

			@Override
			public void ReturnResultsFail(String Msg) {
				answers.add(Msg);
			}
		});
	}

	@Test
	public void everyRefreshAnswersItsOwnCallerEvenOnANetworkError() {
		// This user is different from the one the other tests log in, so its refresh token is not
		// used up elsewhere.
		Login login = Waits.login("13700000003", "111111");
		Waits.until("login", login::isFinishing);
		// The callbacks may arrive off the test thread, so thread-safe lists are used.
		List<String> first = new CopyOnWriteArrayList<String>();
		List<String> second = new CopyOnWriteArrayList<String>();
		refresh(first);
		refresh(second); // 第一次刷新未结束时的第二次刷新
		Waits.until("both answered", () -> first.size() == 1 && second.size() == 1);
		List<String> answers = new ArrayList<String>(first);
		answers.addAll(second);
		// Exactly one success: a refresh token works only once, so the second refresh has to fail
		// and still answer.
		assertEquals(1, Collections.frequency(answers, "success")); // Refresh_Token 只能用一次

		String url = HttpManager.refreshtoken;
		// Port 1 makes the connection fail, which tests the network-error answer.
		HttpManager.refreshtoken = "https://sso.service.example:1/SSO_NEW/appService/user/refreshtoken"; // 网络不通
		try {
			List<String> failed = new CopyOnWriteArrayList<String>();
			refresh(failed);
			Waits.until("network error answered", () -> failed.size() == 1);
			assertEquals(Arrays.asList("网络异常"), failed);
		} finally {
			HttpManager.refreshtoken = url;
		}
	}
}
