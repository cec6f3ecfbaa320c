/*
 * Exercises the main screen's pages and account features against the test picture server. The
 * tests cover page switching and the exit dialog, registration, login by button, by Enter and at
 * the next start, profile edits, password change, head picture upload, logout, and the refusals of
 * bad input. Each test makes a fresh account with newAccount, because the server keeps accounts
 * for the whole run. Answers that arrive off the main thread are awaited with idleUntil. Several
 * checks read the login state from UserInfo.instance and from the shared preferences named
 * Const.PRE_NAME.
 */
package com.mo.mopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.common.Const;
import com.mo.common.UserInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerHelper {

	/**
	 * Reads any TextView's text by id, such as the title or a profile field.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Presses the latest dialog's positive button and runs the main looper, so its effect shows
	 * before the next check. It returns the dialog for callers that still need it.
	 */
	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void navigate() {
		MoMainActivity main = startApp();
		// The app opens on the browse page.
		assertEquals("浏览下载", text(main, R.id.tv_title));
		page(main, R.id.btn_regist_page);
		assertEquals("账号注册", text(main, R.id.tv_title));
		page(main, R.id.btn_login_page);
		assertEquals("账号登录", text(main, R.id.tv_title));
		page(main, R.id.btn_pic_cut);
		assertEquals("格子切图", text(main, R.id.tv_title));
		page(main, R.id.btn_preview);
		assertEquals("浏览下载", text(main, R.id.tv_title));
		main.findViewById(R.id.btn_activities).performClick();
		// The activities button starts ActivitiesActivity instead of switching pages.
		assertEquals(ActivitiesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.btn_back).performClick();
		assertEquals("确认退出程序?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button closes the exit question without finishing the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		// The back key brings up the same exit question as the back button.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确认退出程序?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		// Only the positive answer finishes the main activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void register() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		// A finished registration clears its form, so the password field reads empty afterwards.
		assertEquals("", text(main, R.id.et_reg_password));
		// registerAndLogin has also logged the account in, which sets the shared login flag.
		assertTrue(UserInfo.instance.isLogin);
	}

	@Test
	public void loginByEnterAndAgainAtNextStart() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		main.findViewById(R.id.btn_logout).performClick();
		confirm();
		type(main, R.id.et_login_account, acct);
		type(main, R.id.et_login_password, "bc123");
		// keys other than Enter still type, here before the text
		main.findViewById(R.id.et_login_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		// Enter on the password field submits the login, as the login button would.
		main.findViewById(R.id.et_login_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idleUntil(() -> UserInfo.instance.isLogin);
		// After login, the login page shows the personal part and hides the login form.
		assertEquals("个人中心", text(main, R.id.tv_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_personal).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_login).getVisibility());
		assertEquals(acct, text(main, R.id.et_account));
		// The test expects the default alias and the img_man icon for an account registered with
		// only an account and a password.
		assertEquals("无名", text(main, R.id.et_alias));
		assertEquals(R.drawable.img_man, shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());
		// The logged-in account is kept under Const.PRE_USER, and the next start reads it from
		// there.
		assertEquals(acct, main.getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE).getString(Const.PRE_USER, ""));

		// the next start logs the saved account in again
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(UserInfo.instance.isLogin);
		final MoMainActivity next = startApp();
		// The new MoMainActivity logs the saved account in by itself, with no typing.
		idleUntil(() -> UserInfo.instance.isLogin);
		assertEquals(acct, UserInfo.instance.acct);
		page(next, R.id.btn_login_page);
		assertEquals(View.VISIBLE, next.findViewById(R.id.rl_personal).getVisibility());
	}

	@Test
	public void editProfile() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		main.findViewById(R.id.btn_modiy_alias).performClick();
		// Each modify button moves focus into its own field.
		assertTrue(main.findViewById(R.id.et_alias).isFocused());
		main.findViewById(R.id.btn_modiy_signature).performClick();
		assertTrue(main.findViewById(R.id.et_signature).isFocused());
		type(main, R.id.et_alias, "小墨");
		type(main, R.id.et_oacct, "qq12345");
		// The signature accepts a space and &. The alias refuses both, as refusals checks.
		type(main, R.id.et_signature, "a b&c");
		((CheckBox) main.findViewById(R.id.cb_show_oacct)).setChecked(true);
		// The cb_show_oacct flag is saved along with the three text fields.
		main.findViewById(R.id.btn_save_acct).performClick();
		idleUntil(() -> "大喜!修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// Clearing the fields and forcing isLogin false makes the next login fill them again. The
		// checks below then read the values the server returned, not the text typed earlier.
		type(main, R.id.et_alias, "");
		type(main, R.id.et_oacct, "");
		type(main, R.id.et_signature, "");
		UserInfo.instance.isLogin = false;
		login(main, acct, "abc123");
		assertEquals("小墨", text(main, R.id.et_alias));
		assertEquals("qq12345", text(main, R.id.et_oacct));
		assertEquals("a b&c", text(main, R.id.et_signature));
		assertTrue(((CheckBox) main.findViewById(R.id.cb_show_oacct)).isChecked());
	}

	@Test
	public void changePassword() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		main.findViewById(R.id.btn_modiy_pw).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The password dialog's fields live in its own window, so type searches from the dialog's
		// decor view.
		type(dialog.getWindow().getDecorView(), R.id.et_oldpw, "abc123");
		type(dialog.getWindow().getDecorView(), R.id.et_newpw, "new456");
		type(dialog.getWindow().getDecorView(), R.id.et_newpw2, "new456");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// UserInfo.password only changes once the server accepts the new password.
		idleUntil(() -> "new456".equals(UserInfo.instance.password));

		main.findViewById(R.id.btn_logout).performClick();
		confirm();
		// A login with the new password shows the server stored it.
		login(main, acct, "new456");
	}

	@Test
	public void headPicture() throws Exception {
		MoMainActivity main = startApp();
		registerAndLogin(main, newAccount(), "abc123");
		// The current thumbnail value lets the wait below notice when the upload's answer replaces
		// it.
		String oldThumb = UserInfo.instance.headThumb;
		main.findViewById(R.id.iv_user_head).performClick();
		// Item 0 is the album pick. The picked file's Uri then goes into a crop request.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File picked = new File(main.getCacheDir(), "picked.jpg");
		Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		green.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(picked));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's answer carries the cropped bitmap under data, and that bitmap is what gets
		// uploaded.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", green));

		idleUntil(() -> !oldThumb.equals(UserInfo.instance.headThumb));
		final ImageView head = (ImageView) main.findViewById(R.id.iv_user_head);
		// ic_stub shows while it loads, then the thumbnail of the green picture from the server
		idleUntil(() -> Color.green(((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(10, 10)) > 200);
		// Low red and blue show the head picture is the green upload, not the stub.
		int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(10, 10);
		assertTrue(Color.red(pixel) < 60 && Color.blue(pixel) < 60);

		// the camera's answer has only its picture: the crop gets that picture's file
		main.findViewById(R.id.iv_user_head).performClick();
		// Item 1 is the camera pick.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", green));
		crop = shadowOf(main).getNextStartedActivityForResult().intent;
		// The crop's input file decodes to the camera bitmap's 300 px width.
		assertEquals(300, BitmapFactory.decodeFile(crop.getData().getPath()).getWidth());
	}

	@Test
	public void logout() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		registerAndLogin(main, acct, "abc123");
		// 取消 keeps the account saved
		main.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(acct, main.getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE).getString(Const.PRE_USER, null));
		main.findViewById(R.id.btn_logout).performClick();
		confirm();
		// A confirmed logout clears the login flag and returns to the login form.
		assertFalse(UserInfo.instance.isLogin);
		assertEquals("账号登录", text(main, R.id.tv_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_personal).getVisibility());
		// The saved account becomes an empty string rather than being removed, so the null default
		// does not come back.
		assertEquals("", main.getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE).getString(Const.PRE_USER, null));
		page(main, R.id.btn_pic_cut);
		page(main, R.id.btn_login_page);
		// Leaving and returning still shows the login page, not the personal page.
		assertEquals("账号登录", text(main, R.id.tv_title));
	}

	/** Bad input, a taken account, a wrong password and a wrong old password are refused. */
	@Test
	public void refusals() throws Exception {
		MoMainActivity main = startApp();
		String acct = newAccount();
		page(main, R.id.btn_regist_page);
		// Each row gives the account, the password, the repeated password and the expected toast:
		// an account that is too short, a 2-character password, and then mismatched passwords.
		// These toasts are asserted at once, with no wait for the server.
		String[][] bad = { { "ab", "abc123", "abc123", "账号支持手机号或邮箱" }, { acct, "12", "12", "请输入6-16位密码，支持字母数字" },
				{ acct, "abc123", "abc124", "密码不一至" } };
		for (String[] b : bad) {
			type(main, R.id.et_reg_account, b[0]);
			type(main, R.id.et_reg_password, b[1]);
			type(main, R.id.et_reg_password2, b[2]);
			main.findViewById(R.id.btn_regist).performClick();
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
		}
		// The account then really registers, so a second registration of it must be refused by the
		// server.
		registerAndLogin(main, acct, "abc123");
		page(main, R.id.btn_regist_page);
		type(main, R.id.et_reg_account, acct);
		type(main, R.id.et_reg_password, "abc123");
		type(main, R.id.et_reg_password2, "abc123");
		main.findViewById(R.id.btn_regist).performClick();
		idleUntil(() -> "悲剧!注册失败了，请更换账号".equals(ShadowToast.getTextOfLatestToast()));

		page(main, R.id.btn_login_page);
		// The alias field is on the login page's personal part, which shows because acct is logged
		// in.
		type(main, R.id.et_alias, "a b");
		main.findViewById(R.id.btn_save_acct).performClick();
		assertEquals("昵称不能包含空格与&", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btn_modiy_pw).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Only the old password is filled in, and it is wrong. The dialog must still be attached
		// after the press.
		type(dialog.getWindow().getDecorView(), R.id.et_oldpw, "wrong1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());

		main.findViewById(R.id.btn_logout).performClick();
		confirm();
		type(main, R.id.et_login_account, acct);
		type(main, R.id.et_login_password, "abc999");
		main.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> "悲剧!登录失败，请检查账号密码".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves the flag false and the login form visible.
		assertFalse(UserInfo.instance.isLogin);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login).getVisibility());
	}
}
