package com.mo.mopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mo.common.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerHelper {

	@Test
	public void registerThenLogin() throws Exception {
		MoMainActivity main = startApp();
		assertEquals("浏览下载", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		assertEquals("大喜!注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserInfo.instance.isLogin);
		assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(acct, ((TextView) main.findViewById(R.id.et_account)).getText().toString());
	}
}
