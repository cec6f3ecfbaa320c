/*
 * Drives the browse flow against the test picture server: it writes 32 distinct JPEGs into group
 * directory 2, opens the grid screen with the main screen's 4-cell button, pages through it, opens
 * one picture in the pager, downloads it and shares it. Robolectric builds each screen from the
 * intent the screen before it started, so the checks follow the app's own hand-offs. Between
 * steps, idleUntil waits for the answers that arrive off the main thread.
 */
package com.mo.mopic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.mo.common.Const;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends ServerHelper {

	/**
	 * Reads the header title. The grid and the pager both use R.id.tv_title, so this one helper
	 * serves both.
	 */
	private static String title(android.app.Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void browsePagesDownloadAndShare() throws Exception {
		// 32 pictures in the 4-cell group: a page of 30 and one of 2
		File group = new File(DIR, "2");
		group.mkdirs();
		File[] pics = new File[32];
		for (int i = 0; i < pics.length; i++) {
			BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			// Each picture gets a different top-left red value, i*8, from 0 up to 248 for i = 31.
			// Every file's bytes therefore differ, and the byte comparison after the download can
			// tell picture 30 from the rest.
			img.setRGB(0, 0, new Color(i * 8, 100, 200).getRGB());
			pics[i] = new File(group, String.format("p%02d.jpg", i));
			ImageIO.write(img, "jpg", pics[i]);
		}

		MoMainActivity main = startApp();
		main.findViewById(R.id.btn_4grid).performClick();
		ImageGridActivity grid = Robolectric
				.buildActivity(ImageGridActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("4格图", title(grid));
		final GridView gv = (GridView) grid.findViewById(R.id.gv_image_preview);
		// The first page holds 30 of the 32 pictures, and its previous-page button only toasts.
		idleUntil(() -> gv.getAdapter().getCount() == 30);
		grid.findViewById(R.id.btn_pre_page).performClick();
		assertEquals("已经是第一页", toast());
		grid.findViewById(R.id.btn_next_page).performClick();
		// The second page holds the remaining 32 - 30 = 2 pictures, p30 and p31.
		idleUntil(() -> gv.getAdapter().getCount() == 2);
		grid.findViewById(R.id.btn_next_page).performClick();
		assertEquals("已经是最后一页", toast());

		// Position 1 of the second page is p31, so the pager opens at index 1 of its 2 thumbs and
		// titles itself 2/2.
		gv.getAdapter().getView(1, null, gv).performClick();
		Intent it = shadowOf(grid).getNextStartedActivity();
		assertEquals(1, it.getIntExtra(Const.IMAGE_POSITION, -1));
		assertEquals(2, it.getStringArrayListExtra(Const.THUMBS).size());
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, it).setup().get();
		assertEquals("2/2", title(pager));
		((ViewPager) pager.findViewById(R.id.vp_img)).setCurrentItem(0);
		assertEquals("1/2", title(pager));

		pager.findViewById(R.id.btn_download).performClick();
		idleUntil(() -> toast().startsWith("图片已保存到"));
		// The toast ends with the saved file's path, cut out after the fixed prefix.
		File saved = new File(toast().substring("图片已保存到".length()));
		// Item 0 of the second page is pics[30]. The test expects the saved file to be
		// byte-identical to it.
		assertArrayEquals(Files.readAllBytes(pics[30].toPath()), Files.readAllBytes(saved.toPath()));

		pager.findViewById(R.id.btn_share).performClick();
		// The chooser starts later, so peek waits for it without consuming it, and
		// getNextStartedActivity then takes it.
		idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(pager).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The shared stream is the file the download just wrote.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
