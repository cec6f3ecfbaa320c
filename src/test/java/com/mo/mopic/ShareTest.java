/*
 * Checks the share feed and the ranking screen against the test picture server. req calls the
 * server's HTTP interface directly, so each test seeds accounts, pictures and shares before the
 * app starts. The test then drives ShareListActivity or ShareRankingActivity from the main screen
 * and compares what they show with what was seeded. drag feeds raw touch events to the
 * AutoListView to trigger its pull-to-refresh and its load-more.
 */
package com.mo.mopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.common.Const;
import com.mo.customview.AutoListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends ServerHelper {

	/** A request straight to the stand-in; a body makes it a POST. */
	private static JSONObject req(String query, byte[] body) throws Exception {
		// The query goes into the URL unescaped, so callers pass values without spaces or other
		// characters that need escaping.
		HttpURLConnection c = (HttpURLConnection) new URL(Const.SERVER + "/mpic/httpreq/" + query).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		// Every answer is read whole as one UTF-8 JSON object.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	private static String regist(String alias, int sex) throws Exception {
		String acct = newAccount();
		// The signature is s followed by the alias, which the ranking test later reads back.
		req("regist?acct=" + acct + "&pw=abc123&alias=" + alias + "&sex=" + sex + "&signature=s" + alias, null);
		return acct;
	}

	private static int share(String acct, String text, String picIds) throws Exception {
		return req("share?acct=" + acct + "&text=" + text + "&picIds=" + picIds, null).getInt("shareId");
	}

	private static String text(ShareListActivity feed, int position) {
		AutoListView lv = (AutoListView) feed.findViewById(R.id.lv_share);
		// position + 1 skips row 0, which holds no share, so position 0 is the newest share shown.
		return (String) ((Map<?, ?>) lv.getItemAtPosition(position + 1)).get("text");
	}

	/** A finger on the list from y to toY, in steps. */
	private static void drag(View v, int y, int toY) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 5,
					y + (toY - y) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, toY, 0));
	}

	@Test
	public void feedRefreshLoadOpenAndDelete() throws Exception {
		String ann = regist("Ann", 1), bob = regist("Bob", 0), cat = regist("Cat", 1);
		String[] posters = { ann, cat, bob };
		// i % 3 rotates the posters: s1 is cat, s2 bob, s3 ann, and so on up to s10.
		for (int i = 1; i < 11; i++) {
			share(posters[i % 3], "s" + i, "");
		}
		// Each upload is a one-byte POST body, and only the returned picture id is used.
		int p1 = req("ulPic?acct=" + bob, new byte[] { 1 }).getInt("picId");
		int p2 = req("ulPic?acct=" + bob, new byte[] { 2 }).getInt("picId");
		int s11 = share(bob, "s11", p1 + "," + p2);
		req("regist?acct=" + MANAGER + "&pw=abc123", null);

		MoMainActivity main = startApp();
		login(main, MANAGER, "abc123");
		page(main, R.id.btn_preview);
		main.findViewById(R.id.btn_newshare).performClick();
		final ShareListActivity feed = Robolectric.buildActivity(ShareListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		final AutoListView lv = (AutoListView) feed.findViewById(R.id.lv_share);
		// The first page shows the ten newest shares, s11 down to s2. The count of 12 includes two
		// rows besides them, and child 1 is s11.
		idleUntil(() -> lv.getCount() == 12);
		View row = lv.getChildAt(1);
		assertEquals("s11", ((TextView) row.findViewById(R.id.tv_share_msg)).getText().toString());
		assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_share_alias)).getText().toString());
		assertEquals("s2", text(feed, 9));

		row.findViewById(R.id.iv_share_img1).performClick();
		Intent it = shadowOf(feed).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(Arrays.asList(Const.SERVER + "/mpic/httpreq/dlPic?picId=" + p1,
				Const.SERVER + "/mpic/httpreq/dlPic?picId=" + p2), it.getStringArrayListExtra("images"));
		// Thumbnails use the thumb request on the same picture ids.
		assertEquals(Const.SERVER + "/mpic/httpreq/thumb?picId=" + p2, it.getStringArrayListExtra("thumbs").get(1));
		// iv_share_img1 is the second picture, so the pager opens at index 1. With only two
		// pictures, iv_share_img2 stays invisible.
		assertEquals(1, it.getIntExtra("image_postion", -1));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_share_img2).getVisibility());

		row.findViewById(R.id.tv_share_alias).performClick();
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(feed).getNextStartedActivity()).create().get();
		assertEquals(bob, ((TextView) user.findViewById(R.id.tv_account)).getText().toString());
		assertEquals("Bob", ((TextView) user.findViewById(R.id.tv_alias)).getText().toString());
		assertEquals(R.drawable.img_man,
				shadowOf(((ImageView) user.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId());

		share(ann, "s12", "");
		// Pulling down from near the top starts a refresh that brings in s12.
		drag(lv, 10, 400);
		assertTrue(lv.isRefreshing());
		// While the refresh runs, the tip shows its refreshing text, and it goes back to the pull
		// text once the refresh is done.
		assertEquals("正在刷新...", ((TextView) lv.findViewById(R.id.tip)).getText().toString());
		idleUntil(() -> !lv.isRefreshing());
		assertEquals("s12", text(feed, 0));
		assertEquals("s11", text(feed, 1));
		assertEquals("下拉刷新", ((TextView) lv.findViewById(R.id.tip)).getText().toString());

		// Child 1 now holds s12, the newest share. Deleting it must leave s11 first.
		lv.getChildAt(1).findViewById(R.id.tv_share_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> text(feed, 0).equals("s11"));
		// The server's own newest share confirms the deletion there too.
		assertEquals("s11", req("shareInfoex?type=1&time=0&count=1", null).getJSONArray("list")
				.getJSONObject(0).getString("text"));
		// a share already gone from the server: its row stays, with the failure toast
		req("delShare?shareId=" + s11, null);
		lv.getChildAt(1).findViewById(R.id.tv_share_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "悲剧!删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("s11", text(feed, 0));

		// Drags up at most 20 times, until the last row is visible, which starts load-more.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			drag(lv, 400, 10);
		}
		idleUntil(() -> lv.getCount() > 12 && !lv.isLoading());
		// s1, the eleventh share, arrives with the next page at position 10.
		assertEquals("s1", text(feed, 10));
	}

	@Test
	public void rankingShowsTopThreeAndOwnPlace() throws Exception {
		// First shares 8 times, Second 7 and Third 6 (8 - a), which sets the ranking order.
		String[] accts = { regist("First", 0), regist("Second", 1), regist("Third", 0) };
		for (int a = 0; a < 3; a++) {
			for (int i = 0; i < 8 - a; i++) {
				share(accts[a], "r" + i, "");
			}
		}
		MoMainActivity main = startApp();
		// Second logs in, so the own-place block shows No.2 with its 7 shares.
		login(main, accts[1], "abc123");
		page(main, R.id.btn_preview);
		main.findViewById(R.id.btn_ranking).performClick();
		final ShareRankingActivity rank = Robolectric.buildActivity(ShareRankingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The own-place block becomes visible only once the ranking answer has been shown.
		idleUntil(() -> rank.findViewById(R.id.rl_ranking_no_user).getVisibility() == View.VISIBLE);
		assertEquals("昵称:First", ((TextView) rank.findViewById(R.id.tv_ranking_alias1)).getText().toString());
		assertEquals("分享8次", ((TextView) rank.findViewById(R.id.tv_ranking_count1)).getText().toString());
		assertEquals("昵称:Second", ((TextView) rank.findViewById(R.id.tv_ranking_alias2)).getText().toString());
		assertEquals("昵称:Third", ((TextView) rank.findViewById(R.id.tv_ranking_alias3)).getText().toString());
		assertEquals("No.2", ((TextView) rank.findViewById(R.id.tv_ranking_no_user)).getText().toString());
		assertEquals("分享7次", ((TextView) rank.findViewById(R.id.tv_ranking_count_user)).getText().toString());
		assertEquals("昵称:Second", ((TextView) rank.findViewById(R.id.tv_ranking_alias_user)).getText().toString());
		// The signature shown is the s-prefixed alias that regist sent.
		assertEquals("签名:sSecond", ((TextView) rank.findViewById(R.id.tv_ranking_sign_user)).getText().toString());
	}
}
