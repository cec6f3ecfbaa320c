/*
 * Shows a feed of shares in an AutoListView and keeps it filled from two request kinds: a
 * pull-to-refresh asks for newer shares after lastTime (type 1), and a load-more asks for older
 * shares before beginTime (type 0). Each "shareInfoex" response comes back through onHttpRsp to
 * parseShareInfo, which turns every JSON item into a row map through addInfo and then tells the
 * adapter to redraw. Taps on a row's head or alias open UserInfoActivity with that row's profile
 * fields, and taps on a picture open ImagePagerActivity. Users with weight 1 get a layout with a
 * delete control, and a delete runs through a confirm dialog, a request and a "delShare" response.
 */
package com.mo.mopic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.common.MyImageLoaderAdapter;
import com.mo.common.UserInfo;
import com.mo.customview.AutoListView;
import com.mo.net.MHttpPro;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListActivity extends BaseActivity {

	private final String TAG = this.getClass().getSimpleName();
	private AutoListView mListView;
	private Button mBackBtn;
	
	/**
	 * Rows backing the adapter, one map per share, with the keys written in addInfo. A view tag's
	 * postion indexes into this list, so rows must not be reordered between binding and a click.
	 */
	private List<Map<String, Object>> mContentList;
	private MyImageLoaderAdapter mMyAdapter;
	/**
	 * Only used for shares older than a day, and only on the UI thread.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * beginTime is the oldest and lastTime the newest time the server has reported, and 0 means
	 * nothing has been seen yet. Load-more pages back from beginTime, and refresh asks for items
	 * after lastTime.
	 */
	private long beginTime = 0, lastTime = 0;
	/**
	 * -1 means no delete is pending. A confirmed delete sets it to the share's id and the
	 * "delShare" response clears it.
	 */
	private int lastDeleteShareId = -1;
	/**
	 * True while a shareInfoex request is in flight, so refresh and load-more never send a second
	 * one. Only the shareInfoex response clears it, whatever its result.
	 */
	private boolean isReq = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		init();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_share_head:
		case R.id.tv_share_alias:
			// The clicked view's tag carries the position of its row, and that position picks
			// which share's profile is passed on.
			MyImageLoaderAdapter.MyTagClass tag = (MyImageLoaderAdapter.MyTagClass) v.getTag();
			Intent it = new Intent(this, UserInfoActivity.class);
			Map<String, Object> infoMap = mContentList.get(tag.postion);
			it.putExtra("headUrl", (String)infoMap.get("headUrl"));
			it.putExtra("alias", (String)infoMap.get("alias"));
			it.putExtra("acct", (String)infoMap.get("acct"));
			it.putExtra("signature", (String)infoMap.get("signature"));
			it.putExtra("oAcct", (String)infoMap.get("oAcct"));
			it.putExtra("sex", (String)infoMap.get("sex"));
			startActivity(it);
			break;
		case R.id.iv_share_img0:
		case R.id.iv_share_img1:
		case R.id.iv_share_img2:
		case R.id.iv_share_img3:
		case R.id.iv_share_img4:
		case R.id.iv_share_img5:
		case R.id.iv_share_img6:
		case R.id.iv_share_img7:
		case R.id.iv_share_img8:
			MyImageLoaderAdapter.MyTagClass tag0 = (MyImageLoaderAdapter.MyTagClass) v.getTag();
			ArrayList<String> picUrls = (ArrayList<String>) 
									mContentList.get(tag0.postion).get("picUrls");
			ArrayList<String> thumbUrls = (ArrayList<String>) 
									mContentList.get(tag0.postion).get("thumbUrls");
			Intent intent = new Intent(this, ImagePagerActivity.class);
			intent.putExtra(Const.THUMBS, thumbUrls);
			intent.putExtra(Const.IMAGES, picUrls);
			// The picture index is the view id's offset from iv_share_img0. It matches the picture
			// number only if the nine ids are consecutive, for example img3 giving 3.
			intent.putExtra(Const.IMAGE_POSITION, v.getId() - R.id.iv_share_img0);
			startActivity(intent);
			break;
		case R.id.tv_share_delete:
			showDeleteDialog(v);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpRsp(int result, String reqType, JSONObject content)
			throws JSONException {
		super.onHttpRsp(result, reqType, content);
		if (reqType.equals("shareInfoex")) {
			isReq = false;
			// On failure the list is told zero results arrived and a toast is shown, and no rows
			// change.
			if (result == 1) {
				parseShareInfo(content);
			} else {
				mListView.setResultSize(0);
				Toast.makeText(this, "没有啦...", Toast.LENGTH_SHORT).show();
			}
			
			// Ends whichever refresh or load the list started, on success and on failure alike, so
			// the list stops its indicator and can start another.
			if (mListView.isRefreshing()) {
				mListView.onRefreshComplete();
			}
			
			if(mListView.isLoading())
				mListView.onLoadComplete();
		} else if (reqType.equals("delShare")) {
			// On success this removes the row of the share whose delete was confirmed, wherever
			// that row stands now.
			if (result == 1 && lastDeleteShareId >= 0) {
				for (int i = 0; i < mContentList.size(); i++) {
					if (mContentList.get(i).get("shareId").equals(lastDeleteShareId)) {
						mContentList.remove(i);
						mMyAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			lastDeleteShareId = -1;
			Toast.makeText(this, result == 1 ? "删除成功!" : "悲剧!删除失败", Toast.LENGTH_LONG).show();
		}
	}

	private void init() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mListView = (AutoListView) findViewById(R.id.lv_share);
		mBackBtn.setOnClickListener(this);
		mContentList = new ArrayList<Map<String, Object>>();
		// Refresh uses type 1, whose items parseShareInfo inserts at the top.
		mListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isReq) {
					isReq = true;
					MHttpPro.reqShareInfoex(1, lastTime, 10);
				}
			}
		});

		// Load-more uses type 0, which parseShareInfo treats as history and appends at the bottom.
		mListView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if (!isReq) {
					isReq = true;
					MHttpPro.reqShareInfoex(0, beginTime, 10);
				}
			}
		});
		
		// Weight 1 picks the manager row layout, whose last id array also lists tv_share_delete so
		// deletes reach onClick. Both variants bind the same five keys to the same five views.
		if (UserInfo.instance != null && UserInfo.instance.weight == 1) {
			mMyAdapter = new MyImageLoaderAdapter(this, mContentList,
					R.layout.item_list_share_manager, new String[] { "headUrl", "alias",
							"text", "thumbUrls", "time" }, new int[] {
							R.id.iv_share_head, R.id.tv_share_alias,
							R.id.tv_share_msg, R.id.iv_share_img0,
							R.id.tv_share_date }, new int[] {
							R.id.iv_share_head, R.id.tv_share_alias,
							R.id.iv_share_img0, R.id.iv_share_img1,
							R.id.iv_share_img2, R.id.iv_share_img3,
							R.id.iv_share_img4, R.id.iv_share_img5,
							R.id.iv_share_img6, R.id.iv_share_img7,
							R.id.iv_share_img8, R.id.tv_share_delete }, this);
		} else {
			mMyAdapter = new MyImageLoaderAdapter(this, mContentList,
					R.layout.item_list_share, new String[] { "headUrl",
							"alias", "text", "thumbUrls", "time" }, new int[] {
							R.id.iv_share_head, R.id.tv_share_alias,
							R.id.tv_share_msg, R.id.iv_share_img0,
							R.id.tv_share_date }, new int[] {
							R.id.iv_share_head, R.id.tv_share_alias,
							R.id.iv_share_img0, R.id.iv_share_img1,
							R.id.iv_share_img2, R.id.iv_share_img3,
							R.id.iv_share_img4, R.id.iv_share_img5,
							R.id.iv_share_img6, R.id.iv_share_img7,
							R.id.iv_share_img8 }, this);
		}
		mListView.setAdapter(mMyAdapter);
		
		// The first load uses type 1 with lastTime still 0, and is in flight like any other.
		isReq = true;
		MHttpPro.reqShareInfoex(1, lastTime, 10);
	}

	/**
	 * Builds one row map from a parsed share and places it in mContentList: an index of -1
	 * appends, and any other index inserts there and shifts later rows down.
	 */
	private void addInfo(int index, int shareId, int headId, String alias,
			String text, List<Integer> picIds, long time, String acct,
			String signature, String oAcct, int sex) {
		Map<String, Object> map = new HashMap<String, Object>();

		String headUrl = Const.SERVER + "/mpic/httpreq/thumb?picId=" + headId;

		List<String> picUrls = new ArrayList<String>();
		List<String> thumbUrls = new ArrayList<String>();
		// Full and thumbnail URLs are built in the same order, so index n in thumbUrls and in
		// picUrls refers to the same picture in the pager.
		for (Integer tmp : picIds) {
			picUrls.add(Const.SERVER + "/mpic/httpreq/dlPic?picId=" + tmp);
			thumbUrls.add(Const.SERVER + "/mpic/httpreq/thumb?picId=" + tmp);
		}
		map.put("shareId", shareId);
		map.put("text", text);
		map.put("picUrls", picUrls);
		map.put("thumbUrls", thumbUrls);
		
		long curTime = System.currentTimeMillis();
		// The age in ms picks the label. For example, 90,000 gives 1 minute, 7,200,000 gives 2
		// hours, and anything from 86,400,000 on shows the formatted date. A time in the future
		// gives a negative age and falls into the first case.
		long tmp = curTime - time;
		if (tmp < 60000) {
			map.put("time", "刚刚");
		} else if (tmp < 3600000) {
			map.put("time", (tmp / 60000) + "分钟前");
		} else if (tmp < 86400000) {
			map.put("time", (tmp / 3600000) + "小时前");
		} else {
			map.put("time", mDateFormat.format(new Date(time)));
		}
		map.put("headUrl", headUrl);
		map.put("alias", alias);
		map.put("acct", acct);
		map.put("signature", signature);
		map.put("oAcct", oAcct);
		// Only 1 gets the first label, and every other value gets the label that UserInfoActivity
		// checks for.
		if (sex == 1) {
			map.put("sex", "女");
		} else {
			map.put("sex", "男");
		}
		
		if (index == -1)
			mContentList.add(map);
		else
			mContentList.add(index, map);
	}
	
	/**
	 * Reads a shareInfoex payload: it widens the known time window, then adds each item as a row
	 * and reports the batch size to the list.
	 */
	private void parseShareInfo(JSONObject content) {
		try {
			long begin = content.getLong("beginTime");
			long last = content.getLong("lastTime");
			// beginTime only moves earlier, and a value of 0 counts as unset. For example, stored
			// 800 with begin 500 gives 500, and stored 300 keeps 300. lastTime only moves later.
			if (beginTime > begin || beginTime == 0)
				beginTime = begin;
			if (lastTime < last)
				lastTime = last;
			
			String type = content.getString("type");
			// Only the string "0" counts as history, and any other type is treated as newer items.
			boolean isHistory = type.equals("0") ? true : false;
			
			JSONArray arr = content.getJSONArray("list");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject json = arr.getJSONObject(i);
				int shareId = json.getInt("shareId");
				int headId = json.getInt("headId");
				String alias = json.getString("alias");
				String text = json.getString("text");
				
				String acct = json.getString("acct");
				String signature = json.getString("signature");
				// oAcct is optional and defaults to an empty string, so the extra passed to
				// UserInfoActivity is never taken from a missing key.
				String oAcct = "";
				if (json.has("oAcct")) {
					oAcct = json.getString("oAcct");
				}
				int sex = json.getInt("sex");
				
				long time = json.getLong("time");
				JSONArray picIdArr = json.getJSONArray("picIds");
				List<Integer> picIds = new ArrayList<Integer>();
				for (int j = 0; j < picIdArr.length(); j++) {
					picIds.add(picIdArr.getInt(j));
				}
				if (isHistory) {
					addInfo(-1, shareId, headId, alias, text, picIds, time, acct, 
							signature, oAcct, sex);
				} else {
					// Newer item i goes to position i, so the batch keeps the server's order above
					// the existing rows. Items A and B land at 0 and 1, and the old first row
					// moves to 2.
					addInfo(i, shareId, headId, alias, text, picIds, time, acct,
							signature, oAcct, sex);
				}
			}
			// The batch length is reported even when it is 0.
			mListView.setResultSize(arr.length());
			mMyAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The row's position is read from the tag only when the user confirms, not when the dialog
	 * opens.
	 */
	private void showDeleteDialog(final View v) {
		new AlertDialog.Builder(this)
				.setMessage("确认删除此分享内容?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyImageLoaderAdapter.MyTagClass tag = (MyImageLoaderAdapter.MyTagClass) v.getTag();
								int shareId = (Integer) mContentList.get(
										tag.postion).get("shareId");
								// The share's id is saved before the request so the response knows
								// which row to drop.
								lastDeleteShareId = shareId;
								MHttpPro.reqDeleteShare(shareId);
							}
						}).setNegativeButton("取消", null).show();
	}
	
}
