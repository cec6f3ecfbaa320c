/*
 * Checks the grid-cutting screen. A picture arrives from the album or from the camera, the cutter
 * splits it into 4 or 8 cells, and each saved cell file must show only its own quadrant's colour.
 * quadrants paints the source picture. cut walks the main screen's cut page through the source
 * dialog and a faked picker answer to the started ImgCutActivity. saveAndCheck presses save and
 * reads the written files back in name order.
 */
package com.mo.mopic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.mo.customview.GridFrameViewVertical;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ImgCutTest extends ServerHelper {
	/**
	 * Quadrant colours in the order quadrants paints them, which is also the order a 4-cell cut
	 * saves its cells.
	 */
	private static final int[] COLOURS = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	/** Top left red, bottom left green, top right blue, bottom right yellow. */
	private static Bitmap quadrants(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Holds one quadrant's pixels, evaluated left to right as ((w/2)*h)/2. For 200 by 200 that
		// is 100*200/2 = 10000.
		int[] px = new int[w / 2 * h / 2];
		for (int i = 0; i < 4; i++) {
			Arrays.fill(px, COLOURS[i]);
			// Quadrant i starts at x = (i/2)*w/2 and y = (i%2)*h/2, so 0 is top left, 1 bottom
			// left, 2 top right and 3 bottom right. For w = 100, h = 400, i = 3 starts at (50,
			// 200).
			bmp.setPixels(px, 0, w / 2, i / 2 * w / 2, i % 2 * h / 2, w / 2, h / 2);
		}
		return bmp;
	}

	/** Page 2's cell button, the dialog's item, the picker's answer: the cutter that opens. */
	private static ImgCutActivity cut(int button, int item, int code, Intent result) {
		MoMainActivity main = startApp();
		page(main, R.id.btn_pic_cut);
		main.findViewById(button).performClick();
		// The tests pass item 0 with an album file's Uri and item 1 with a camera-style data
		// bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		// The tests pair these codes with their picks: 40 for the 4-cell album pick, and 4 and 8
		// for the 4- and 8-cell camera picks.
		assertEquals(code, picker.requestCode);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
		Intent it = shadowOf(main).getNextStartedActivity();
		ImgCutActivity cut = Robolectric.buildActivity(ImgCutActivity.class, it).setup().get();
		// Runs the queued main-thread work, so the grid is laid out before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return cut;
	}

	/** Saves and checks the corner colours of each cell's file, in the cells' order. */
	private static void saveAndCheck(ImgCutActivity cut, int... colours) {
		cut.findViewById(R.id.btn_save_cut).performClick();
		File dir = cut.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		assertEquals("已保存到" + dir.getPath(), ShadowToast.getTextOfLatestToast());
		File[] files = dir.listFiles();
		// Sorting by name puts the _1 to _n files in cell order, which the suffix check relies on.
		// This holds for up to 9 cells, since with equal prefixes _10 would sort before _2.
		Arrays.sort(files);
		assertEquals(colours.length, files.length);
		for (int i = 0; i < files.length; i++) {
			assertTrue(files[i].getName().endsWith("_" + (i + 1) + ".jpg"));
			Bitmap bmp = BitmapFactory.decodeFile(files[i].getPath());
			for (int j = 0; j < 4; j++) {
				// each corner, 3 px in: from the cell's own part only
				int p = bmp.getPixel(j / 2 * (bmp.getWidth() - 7) + 3, j % 2 * (bmp.getHeight() - 7) + 3);
				int c = colours[i];
				// A pixel matches when its summed red, green and blue distance from the expected
				// colour is under 30. This leaves room for JPEG loss.
				assertTrue(files[i].getName() + " " + Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(c))
						+ Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 30);
			}
		}
	}

	@Test
	public void fourCellsFromAlbum() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		FileOutputStream fos = new FileOutputStream(pic);
		quadrants(200, 200).compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		// A 200 by 200 PNG from the album gives four square cells, one quadrant each.
		ImgCutActivity cut = cut(R.id.btn_4grid_cut, 0, 40, new Intent().setData(Uri.fromFile(pic)));
		saveAndCheck(cut, COLOURS);
		cut.findViewById(R.id.btn_back).performClick();
		assertTrue(cut.isFinishing());
	}

	@Test
	public void tallPictureFromCameraTakesVerticalGrid() throws Exception {
		// A 100 by 400 camera bitmap is tall, so it gets the vertical grid. Eight cells put two in
		// each quadrant, running down the left column and then the right, hence r r g g b b y y.
		ImgCutActivity cut = cut(R.id.btn_8grid_cut, 1, 8, new Intent().putExtra("data", quadrants(100, 400)));
		GridFrameViewVertical grid = (GridFrameViewVertical) cut.findViewById(R.id.gfv_frame);
		assertEquals(8, grid.getGridCount());
		int r = Color.RED, g = Color.GREEN, b = Color.BLUE, y = Color.YELLOW;
		saveAndCheck(cut, r, r, g, g, b, b, y, y);
	}

	/** A new count on a laid-out vertical grid, then a place away from its parent's corner. */
	@Test
	public void verticalGridFollowsNewCountAndOwnPlace() throws Exception {
		ImgCutActivity cut = cut(R.id.btn_4grid_cut, 1, 4, new Intent().putExtra("data", quadrants(100, 400)));
		GridFrameViewVertical grid = (GridFrameViewVertical) cut.findViewById(R.id.gfv_frame);
		// The test expects 10 points for 4 cells and 15 for 8.
		assertEquals(10, grid.getPoints().length);
		grid.setGridCount(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, grid.getPoints().length);
		// Cell 5 exists only under the new count, so a non-null rect shows the cells were rebuilt.
		assertTrue(grid.getGridRect(5) != null);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
		// Margins move the grid inside its parent. The point checks below must still come out in
		// the grid's own coordinates.
		lp.setMargins(30, 20, 0, 0);
		grid.setLayoutParams(lp);
		shadowOf(Looper.getMainLooper()).idle();
		// the middle column stands in the middle of the grid's own width, 100 px below its top
		assertEquals(grid.getWidth() / 2, grid.getPoints()[5].x, 1);
		assertEquals(100, grid.getPoints()[0].y);
	}
}
