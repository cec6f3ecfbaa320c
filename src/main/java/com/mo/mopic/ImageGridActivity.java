/*
 * Shows one page of thumbnails at a time. Paging taps send a picList request, and the screen's
 * state changes only when the answer reaches onHttpRsp. The answer's picture ids build three
 * parallel lists: grid cells, full-picture URLs and thumbnail URLs. A tapped cell's position
 * indexes into the full and thumbnail lists that are handed to the pager.
 */
package com.mo.mopic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.common.MyImageLoaderAdapter;
import com.mo.net.MHttpPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One browse group's pictures (Const.GROUP), Const.IMG_PAGE_SIZE thumbnails a page; a tap opens
 * ImagePagerActivity on that page's pictures.
 */
public class ImageGridActivity extends BaseActivity {

	/**
	 * Indexed by the group number from the intent, so the groups are numbered from 0 in this
	 * order.
	 */
	private static final String[] TITLES = { "头像", "背景", "4格图", "6格图", "8格图", "壁纸" };

	private List<Map<String, Object>> mContentList = new ArrayList<Map<String, Object>>();
	private MyImageLoaderAdapter mMyAdapter;
	private ArrayList<String> mPicUrls = new ArrayList<String>();
	private ArrayList<String> mThumbUrls = new ArrayList<String>();
	/** The page on show (from 0) and the group's number of pictures, as the last answer gave them. */
	private int mGroup, mPage = 0, mTotal = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_grid);
		mGroup = getIntent().getIntExtra(Const.GROUP, 0);
		((TextView) findViewById(R.id.tv_title)).setText(TITLES[mGroup]);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_pre_page).setOnClickListener(this);
		findViewById(R.id.btn_next_page).setOnClickListener(this);
		// the rows are disabled, so taps come through the image's own listener
		mMyAdapter = new MyImageLoaderAdapter(this, mContentList, R.layout.item_adapter_grid_image,
				new String[] { "thumb" }, new int[] { R.id.iv_adapter_img },
				new int[] { R.id.iv_adapter_img }, this);
		((GridView) findViewById(R.id.gv_image_preview)).setAdapter(mMyAdapter);
		// This asks for the first page; the grid stays empty until the answer arrives.
		MHttpPro.reqPicList(mGroup, 0, Const.IMG_PAGE_SIZE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pre_page:
			if (mPage == 0) {
				Toast.makeText(this, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else {
				// mPage changes only when the answer arrives, so quick repeated taps ask for the
				// same page again.
				MHttpPro.reqPicList(mGroup, mPage - 1, Const.IMG_PAGE_SIZE);
			}
			break;
		case R.id.btn_next_page:
			// With a page size of 12 and a total of 30, page 2 holds pictures 24 to 29, and 3 * 12
			// = 36 >= 30, so there is no next page.
			if ((mPage + 1) * Const.IMG_PAGE_SIZE >= mTotal) {
				Toast.makeText(this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			} else {
				MHttpPro.reqPicList(mGroup, mPage + 1, Const.IMG_PAGE_SIZE);
			}
			break;
		case R.id.iv_adapter_img:
			// The tag's position is the cell's index on this page, which matches its index in
			// mPicUrls and mThumbUrls because all three are filled in the same loop.
			MyImageLoaderAdapter.MyTagClass tag = (MyImageLoaderAdapter.MyTagClass) v.getTag();
			Intent it = new Intent(this, ImagePagerActivity.class);
			it.putExtra(Const.IMAGES, mPicUrls);
			it.putExtra(Const.THUMBS, mThumbUrls);
			it.putExtra(Const.IMAGE_POSITION, tag.postion);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHttpRsp(int result, String reqType, JSONObject content) throws JSONException {
		// The base class still handles a login answer that arrives while this screen is in front.
		super.onHttpRsp(result, reqType, content);
		if (reqType.equals("picList")) {
			if (result == 1) {
				mPage = content.getInt("page");
				mTotal = content.getInt("total");
				JSONArray ids = content.getJSONArray("picIds");
				mContentList.clear();
				mPicUrls = new ArrayList<String>();
				mThumbUrls = new ArrayList<String>();
				for (int i = 0; i < ids.length(); i++) {
					// Thumbnail and full picture come from the same picId, through two different
					// request paths.
					String thumb = Const.SERVER + "/mpic/httpreq/thumb?picId=" + ids.getInt(i);
					mPicUrls.add(Const.SERVER + "/mpic/httpreq/dlPic?picId=" + ids.getInt(i));
					mThumbUrls.add(thumb);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("thumb", thumb);
					mContentList.add(map);
				}
				mMyAdapter.notifyDataSetChanged();
			} else {
				// On failure the previous page, mPage and mTotal stay as they were.
				Toast.makeText(this, "没有图片", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
