/*
 * Pages through full-size pictures whose URLs arrive in the intent, with the title showing the
 * position as "n/total". Download and share both call save. Save fetches the picture in view on a
 * new thread into the app's external pictures folder, then returns to the UI thread to report
 * where it went and, for a share, to offer a chooser. Pages are built and removed by the inner
 * adapter, and the image loader fills each one.
 */
package com.mo.mopic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.net.MHttpPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The full pictures (Const.IMAGES) in a pager from Const.IMAGE_POSITION; the one in view can be
 * downloaded to the pictures folder and shared.
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager mPager;
	private TextView mTitleTv;
	private ArrayList<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_pager);
		mImages = getIntent().getStringArrayListExtra(Const.IMAGES);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_download).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.vp_img);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions count from 0, so the first picture shows as 1/total.
				mTitleTv.setText((position + 1) + "/" + mImages.size());
			}
		});
		int position = getIntent().getIntExtra(Const.IMAGE_POSITION, 0);
		mPager.setCurrentItem(position);
		// The title is set here directly, since the listener only tracks later page changes.
		mTitleTv.setText((position + 1) + "/" + mImages.size());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_download:
			save(false);
			break;
		case R.id.btn_share:
			save(true);
			break;
		default:
			break;
		}
	}

	/** Downloads the picture in view off the main thread, then says where, and shares it if asked. */
	private void save(final boolean share) {
		final String url = mImages.get(mPager.getCurrentItem());
		// The name takes the URL's text after the last '=': a URL ending in "picId=42" gives
		// mopic_42.jpg, so saving the same picture again overwrites that file.
		final File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"mopic_" + url.substring(url.lastIndexOf('=') + 1) + ".jpg");
		new Thread() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					MHttpPro.copy(in, out);
					in.close();
					out.close();
					saved = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is copied into a final local so the UI-thread Runnable can read it.
				final boolean ok = saved;
				// The toast and the share intent must run on the UI thread, not the download
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ImagePagerActivity.this, ok ? "图片已保存到" + file.getPath() : "下载失败",
								Toast.LENGTH_LONG).show();
						// A share is offered only after the file has been written.
						if (ok && share) {
							Intent it = new Intent(Intent.ACTION_SEND);
							it.setType("image/*");
							it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
							startActivity(Intent.createChooser(it, "分享到"));
						}
					}
				});
			}
		}.start();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is itself the key that instantiateItem returns, so pages match by
			// identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			// displayImage loads the picture asynchronously, showing the stub and failure images
			// from imgOptions.
			imageLoader.displayImage(mImages.get(position), (ImageView) page.findViewById(R.id.image), imgOptions);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
