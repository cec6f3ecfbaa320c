package com.mo.mopic.imgpicker;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.MyAdapter;
import com.mo.common.UserInfo;
import com.mo.mopic.BaseActivity;
import com.mo.mopic.R;
import com.mo.net.MHttpPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks up to nine pictures from the album and sends them with a text as one share. Each picked
 * picture is copied at once into a file in the cache directory; the grid shows the picked ones,
 * then the add cell while fewer than nine are picked.
 */
public class MutiPickImageActivity extends BaseActivity {

	private static final int MAX_PICS = 9;
	private EditText mTextEdt;
	private MyAdapter mAdapter;
	/** The grid's cells; MyAdapter removes from this same list. */
	private List<Map<String, Object>> mCells = new ArrayList<Map<String, Object>>();
	/** The picked pictures' file paths, in the order of their cells. */
	private List<String> mPaths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		((TextView) findViewById(R.id.tv_title)).setText("发布分享");
		mTextEdt = (EditText) findViewById(R.id.et_share_text);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.activity_selectimg_send).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		mAdapter = new MyAdapter(this, mCells, R.layout.item_published_grida, new String[] { "img" },
				new int[] { R.id.item_grida_image }, null, null);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mPaths.size()) { // a picked picture: take it out
					mPaths.remove(position);
					mAdapter.removeItem(position);
					showAddCell();
				} else {
					Intent it = new Intent(Intent.ACTION_GET_CONTENT);
					it.addCategory(Intent.CATEGORY_OPENABLE);
					it.setType("image/*");
					it.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					startActivityForResult(it, 1);
				}
			}
		});
		showAddCell();
	}

	private void showAddCell() {
		if (mPaths.size() < MAX_PICS && mCells.size() == mPaths.size()) {
			Map<String, Object> cell = new HashMap<String, Object>();
			cell.put("img", R.drawable.icon_addpic_unfocused);
			mCells.add(cell);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		mCells.remove(mCells.size() - 1); // the add cell, back after the new pictures
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				addPicture(clip.getItemAt(i).getUri());
			}
		} else {
			addPicture(data.getData());
		}
		showAddCell();
	}

	/** Copies the picture into the cache directory and adds its cell, a scaled-down copy. */
	private void addPicture(Uri uri) {
		if (mPaths.size() >= MAX_PICS) {
			return;
		}
		try {
			File file = File.createTempFile("share", ".jpg", getCacheDir());
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			MHttpPro.copy(in, out);
			in.close();
			out.close();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), opts);
			opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 140);
			opts.inJustDecodeBounds = false;
			Map<String, Object> cell = new HashMap<String, Object>();
			cell.put("img", new BitmapDrawable(getResources(), BitmapFactory.decodeFile(file.getPath(), opts)));
			mCells.add(cell);
			mPaths.add(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.activity_selectimg_send:
			String text = mTextEdt.getText().toString();
			if (!UserInfo.instance.isLogin) {
				Toast.makeText(this, "亲，请登录后再操作", Toast.LENGTH_SHORT).show();
			} else if (text.length() == 0 && mPaths.isEmpty()) {
				Toast.makeText(this, "请输入文字或选择图片", Toast.LENGTH_SHORT).show();
			} else {
				// a copy: the grid may change while the pictures are sent
				MHttpPro.reqShare(UserInfo.instance.acct, text, new ArrayList<String>(mPaths));
				Toast.makeText(this, "正在发送", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpRsp(int result, String reqType, JSONObject content) throws JSONException {
		super.onHttpRsp(result, reqType, content);
		if (reqType.equals("share")) {
			if (result == 1) {
				Toast.makeText(this, "大喜!分享成功", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(this, "悲剧!分享失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
