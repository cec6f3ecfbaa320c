package com.mo.mopic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.customview.GridFrameView;
import com.mo.customview.GridFrameViewVertical;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picked picture under a grid of 4, 6 or 8 cells and saves one picture per cell.
 */
public class ImgCutActivity extends BaseActivity {

	private ImageView mCutImg;
	private GridFrameView mFrame;
	/** Set instead of mFrame for a picture taller than wide. */
	private GridFrameViewVertical mFrameVertical;
	private Bitmap mBitmap;
	private int gridCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_cut);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save_cut).setOnClickListener(this);
		// The camera's request code is the cell count, the album's is ten times it.
		int code = getIntent().getIntExtra(Const.IMAGE_CUT_CODE, 4);
		gridCount = code > 8 ? code / 10 : code;
		((TextView) findViewById(R.id.tv_title)).setText(gridCount + "格切图");
		Intent data = getIntent().getParcelableExtra(Const.IMAGE_CUT);
		try {
			if (data.getData() != null) {
				InputStream is = getContentResolver().openInputStream(data.getData());
				mBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} else {
				mBitmap = data.getParcelableExtra("data");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mBitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCutImg = (ImageView) findViewById(R.id.iv_cut);
		mCutImg.setImageBitmap(mBitmap);
		mFrame = (GridFrameView) findViewById(R.id.gfv_frame);
		if (mBitmap.getWidth() >= mBitmap.getHeight()) {
			// GridFrameView starts at the top left, so the picture does too.
			mCutImg.setScaleType(ImageView.ScaleType.FIT_START);
			mFrame.setGridCount(gridCount);
		} else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_img_cut);
			mFrameVertical = new GridFrameViewVertical(this);
			mFrameVertical.setGridCount(gridCount);
			mFrameVertical.setId(R.id.gfv_frame);
			layout.removeView(mFrame);
			layout.addView(mFrameVertical, mFrame.getLayoutParams());
			mFrame = null;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save_cut:
			saveCut();
			break;
		default:
			break;
		}
	}

	/**
	 * Each cell's screen rect goes to iv_cut's coordinates, then through the inverse image matrix
	 * to the picture's; the cell is drawn from there at the picture's own scale, so what the cell
	 * shows beyond the picture stays blank.
	 */
	private void saveCut() {
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String name = "cut" + System.currentTimeMillis() + "_";
		Matrix matrix = new Matrix();
		mCutImg.getImageMatrix().invert(matrix);
		int[] xy = new int[2];
		mCutImg.getLocationOnScreen(xy);
		try {
			for (int i = 1; i <= gridCount; i++) {
				Rect r = mFrame != null ? mFrame.getGridRect(i) : mFrameVertical.getGridRect(i);
				RectF cell = new RectF(r.left - xy[0], r.top - xy[1], r.right - xy[0], r.bottom - xy[1]);
				matrix.mapRect(cell);
				Bitmap bmp = Bitmap.createBitmap(Math.round(cell.width()), Math.round(cell.height()),
						Bitmap.Config.ARGB_8888);
				new Canvas(bmp).drawBitmap(mBitmap, -cell.left, -cell.top, null);
				FileOutputStream fos = new FileOutputStream(new File(dir, name + i + ".jpg"));
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			}
			Toast.makeText(this, "已保存到" + dir.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
