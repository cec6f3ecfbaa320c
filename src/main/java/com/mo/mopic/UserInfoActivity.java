/*
 * Shows another user's profile: head image, alias, account, signature, social account and sex, all
 * read from the intent extras that ShareListActivity puts in under the same keys. Nothing is
 * requested from the network apart from loading the head image.
 */
package com.mo.mopic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.app.MApp;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserInfoActivity extends BaseActivity {

	private Button mBackBtn;
	private ImageView mHead, mSexImg;
	private TextView mAcct, mAlias, mOAcct, mSignature;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mHead = (ImageView) findViewById(R.id.iv_user_head);
		mSexImg = (ImageView) findViewById(R.id.iv_sex);
		mAcct = (TextView) findViewById(R.id.tv_account);
		mAlias = (TextView) findViewById(R.id.tv_alias);
		mOAcct = (TextView) findViewById(R.id.tv_oacct);
		mSignature = (TextView) findViewById(R.id.tv_signature);
		
		mBackBtn.setOnClickListener(this);
		// The extras bundle and a non-null "sex" are expected, since sex is compared directly.
		Bundle b = getIntent().getExtras();
		String headUrl = b.getString("headUrl");
		String alias = b.getString("alias");
		String acct = b.getString("acct");
		String signature = b.getString("signature");
		String oAcct = b.getString("oAcct");
		String sex = b.getString("sex");
		
		ImageLoader.getInstance().displayImage(headUrl, mHead, MApp.imgOptions, null, null);
		// Only the label that ShareListActivity gives to sex values other than 1 switches the
		// image, and otherwise the layout's drawable stays.
		if (sex.equals("男")) {
			mSexImg.setImageResource(R.drawable.img_man);
		}
		mAlias.setText(alias);
		mAcct.setText(acct);
		mSignature.setText(signature);
		mOAcct.setText(oAcct);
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

}
