package com.mo.mopic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import com.mo.common.Const;
import com.mo.common.UserInfo;
import com.mo.mopic.imgpicker.MutiPickImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadActivitiesTest extends ServerHelper {

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static MutiPickImageActivity openPicker(MoMainActivity main) {
		main.findViewById(R.id.btn_upload).performClick();
		return Robolectric.buildActivity(MutiPickImageActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static File picture(int color) throws Exception {
		File f = File.createTempFile("pic", ".jpg");
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	@Test
	public void uploadShare() throws Exception {
		MoMainActivity main = startApp();
		registerAndLogin(main, newAccount(), "abc123");
		MutiPickImageActivity pick = openPicker(main);
		GridView grid = (GridView) pick.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, 0, 0);
		Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
		assertEquals("image/*", album.getType());
		assertTrue(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		File[] pics = { picture(0xffff0000), picture(0xff00ff00), picture(0xff0000ff) };
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(pics[0]));
		clip.addItem(new ClipData.Item(Uri.fromFile(pics[1])));
		clip.addItem(new ClipData.Item(Uri.fromFile(pics[2])));
		Intent data = new Intent();
		data.setClipData(clip);
		shadowOf(pick).receiveResult(album, Activity.RESULT_OK, data);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertEquals(3, grid.getAdapter().getCount());
		String text = "share" + System.nanoTime();
		type(pick, R.id.et_share_text, text);
		pick.findViewById(R.id.activity_selectimg_send).performClick();
		idleUntil(pick::isFinishing);
		assertEquals("大喜!分享成功", ShadowToast.getTextOfLatestToast());
		JSONArray list = new JSONObject(new String(get(Const.SERVER
				+ "/mpic/httpreq/shareInfoex?type=1&time=0&count=10"), "UTF-8")).getJSONArray("list");
		JSONArray picIds = null;
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("text").equals(text)) {
				picIds = list.getJSONObject(i).getJSONArray("picIds");
			}
		}
		assertEquals(2, picIds.length());
		assertArrayEquals(Files.readAllBytes(pics[2].toPath()),
				get(Const.SERVER + "/mpic/httpreq/dlPic?picId=" + picIds.getInt(1)));
	}

	@Test
	public void activitiesPage() throws Exception {
		MoMainActivity main = startApp();
		main.findViewById(R.id.btn_activities).performClick();
		ActivitiesActivity act = Robolectric.buildActivity(ActivitiesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) act.findViewById(R.id.wv_content)).getLastLoadedUrl();
		assertEquals(Const.SERVER + "/mpic/activities.html", url);
		assertEquals(new String(Files.readAllBytes(new File("stubs/activities.html").toPath()), "UTF-8"),
				new String(get(url), "UTF-8"));
	}

	@Test
	public void sendChecks() throws Exception {
		MoMainActivity main = startApp();
		registerAndLogin(main, newAccount(), "abc123");
		MutiPickImageActivity pick = openPicker(main);
		pick.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("请输入文字或选择图片", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !UserInfo.instance.isLogin);
		String text = "nologin" + System.nanoTime();
		type(pick, R.id.et_share_text, text);
		pick.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("亲，请登录后再操作", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		assertFalse(new String(get(Const.SERVER + "/mpic/httpreq/shareInfoex?type=1&time=0&count=100"), "UTF-8")
				.contains(text));
	}
}
