/*
 * Shows a sharing leaderboard from one "ranking" request sent when the screen is created, passing
 * the account name only when the user is logged in. The response fills up to three fixed slots
 * from the first three array entries. When the payload has a "self" object, it also fills a block
 * with the user's own rank. Each block is made visible only after it has been filled, and a failed
 * result only shows a toast.
 */
package com.mo.mopic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.common.UserInfo;
import com.mo.net.MHttpPro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRankingActivity extends BaseActivity {

	private Button mBackBtn;
	private RelativeLayout mLayout1, mLayout2, mLayout3, mLayoutUser;
	private ImageView mHead1, mHead2, mHead3, mHeadUser;
	private TextView mCount1, mCount2, mCount3, mCountUser, mAlias1, mAlias2, 
		mAlias3, mAliasUser, mOAcct1, mOAcct2, mOAcct3, mOAcctUser, mSign1, mSign2, 
		mSign3, mSignUser, mNoUser;
	
	/**
	 * Full-size and thumbnail URLs of the top three heads, built from headId in onHttpRsp. Only
	 * the thumbnails are displayed here.
	 */
	private String mHeadUrl1, mHeadUrl2, mHeadUrl3;
	private String mHeadThumb1, mHeadThumb2, mHeadThumb3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		init();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onHttpRsp(int result, String reqType, JSONObject content)
			throws JSONException {
		// imageLoader and imgOptions are inherited from BaseActivity and are not declared in this
		// class.
		super.onHttpRsp(result, reqType, content);
		if (reqType.equals("ranking")) {
			if (result == 1) {
				JSONArray arr = content.getJSONArray("ranking");
				// Each slot is filled only if the array is long enough: a length of 2 fills slots
				// 1 and 2, and slot 3 is left as the layout defines it. Entries past the third are
				// ignored.
				if (arr.length() > 0) {
					JSONObject json = arr.getJSONObject(0);
					mCount1.setText("分享" + json.getInt("count") + "次");
					mAlias1.setText("昵称:" + json.getString("alias"));
					// A missing oAcct hides that line rather than leaving it blank. The slot
					// blocks differ only in index and views, so a change to one must be made in
					// all four.
					if (json.has("oAcct")) {
						mOAcct1.setText("社交:" + json.getString("oAcct"));
					} else
						mOAcct1.setVisibility(View.GONE);
					mSign1.setText("签名:" + json.getString("signature"));
					int picId = json.getInt("headId");
					mHeadThumb1 = Const.SERVER + "/mpic/httpreq/thumb?picId=" + picId;
					mHeadUrl1 = Const.SERVER + "/mpic/httpreq/dlPic?picId=" + picId;
					imageLoader.displayImage(mHeadThumb1, mHead1, imgOptions, null, null);
					mLayout1.setVisibility(View.VISIBLE);
				}
				
				if (arr.length() > 1) {
					JSONObject json = arr.getJSONObject(1);
					mCount2.setText("分享" + json.getInt("count") + "次");
					mAlias2.setText("昵称:" + json.getString("alias"));
					if (json.has("oAcct")) {
						mOAcct2.setText("社交:" + json.getString("oAcct"));
					} else
						mOAcct2.setVisibility(View.GONE);
					mSign2.setText("签名:" + json.getString("signature"));
					int picId = json.getInt("headId");
					mHeadThumb2 = Const.SERVER + "/mpic/httpreq/thumb?picId=" + picId;
					mHeadUrl2 = Const.SERVER + "/mpic/httpreq/dlPic?picId=" + picId;
					imageLoader.displayImage(mHeadThumb2, mHead2, imgOptions, null, null);
					mLayout2.setVisibility(View.VISIBLE);
				}
				
				if (arr.length() > 2) {
					JSONObject json = arr.getJSONObject(2);
					mCount3.setText("分享" + json.getInt("count") + "次");
					mAlias3.setText("昵称:" + json.getString("alias"));
					if (json.has("oAcct")) {
						mOAcct3.setText("社交:" + json.getString("oAcct"));
					} else
						mOAcct3.setVisibility(View.GONE);
					mSign3.setText("签名:" + json.getString("signature"));
					int picId = json.getInt("headId");
					mHeadThumb3 = Const.SERVER + "/mpic/httpreq/thumb?picId=" + picId;
					mHeadUrl3 = Const.SERVER + "/mpic/httpreq/dlPic?picId=" + picId;
					imageLoader.displayImage(mHeadThumb3, mHead3, imgOptions, null, null);
					mLayout3.setVisibility(View.VISIBLE);
				}
				
				// "self" is optional, and its "no" field is shown as the user's position, for
				// example "No.7".
				if (content.has("self")) {
					JSONObject json = content.getJSONObject("self");
					mNoUser.setText("No." + json.getInt("no"));
					mCountUser.setText("分享" + json.getInt("count") + "次");
					mAliasUser.setText("昵称:" + json.getString("alias"));
					if (json.has("oAcct")) {
						mOAcctUser.setText("社交:" + json.getString("oAcct"));
					} else
						mOAcctUser.setVisibility(View.GONE);
					mSignUser.setText("签名:" + json.getString("signature"));
					imageLoader.displayImage(Const.SERVER + "/mpic/httpreq/thumb?picId="
							+ json.getInt("headId"), mHeadUser, imgOptions, null, null);
					mLayoutUser.setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this, "无排行榜", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private void init() {
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mLayout1 = (RelativeLayout) findViewById(R.id.rl_ranking_no1);
		mHead1 = (ImageView) findViewById(R.id.iv_ranking_head1);
		mCount1 = (TextView) findViewById(R.id.tv_ranking_count1);
		mAlias1 = (TextView) findViewById(R.id.tv_ranking_alias1);
		mOAcct1 = (TextView) findViewById(R.id.tv_ranking_oacct1);
		mSign1 = (TextView) findViewById(R.id.tv_ranking_sign1);
		mLayout2 = (RelativeLayout) findViewById(R.id.rl_ranking_no2);
		mHead2 = (ImageView) findViewById(R.id.iv_ranking_head2);
		mCount2 = (TextView) findViewById(R.id.tv_ranking_count2);
		mAlias2 = (TextView) findViewById(R.id.tv_ranking_alias2);
		mOAcct2 = (TextView) findViewById(R.id.tv_ranking_oacct2);
		mSign2 = (TextView) findViewById(R.id.tv_ranking_sign2);
		mLayout3 = (RelativeLayout) findViewById(R.id.rl_ranking_no3);
		mHead3 = (ImageView) findViewById(R.id.iv_ranking_head3);
		mCount3 = (TextView) findViewById(R.id.tv_ranking_count3);
		mAlias3 = (TextView) findViewById(R.id.tv_ranking_alias3);
		mOAcct3 = (TextView) findViewById(R.id.tv_ranking_oacct3);
		mSign3 = (TextView) findViewById(R.id.tv_ranking_sign3);
		mLayoutUser = (RelativeLayout) findViewById(R.id.rl_ranking_no_user);
		mHeadUser = (ImageView) findViewById(R.id.iv_ranking_head_user);
		mNoUser = (TextView) findViewById(R.id.tv_ranking_no_user);
		mCountUser = (TextView) findViewById(R.id.tv_ranking_count_user);
		mAliasUser = (TextView) findViewById(R.id.tv_ranking_alias_user);
		mOAcctUser = (TextView) findViewById(R.id.tv_ranking_oacct_user);
		mSignUser = (TextView) findViewById(R.id.tv_ranking_sign_user);
		
		mBackBtn.setOnClickListener(this);
		// A user who is not logged in sends a null name, so the response may carry no "self"
		// block.
		String name = null;
		if (UserInfo.instance.isLogin) {
			name = UserInfo.instance.acct;
		}
		MHttpPro.reqRanking(name);
	}

}
