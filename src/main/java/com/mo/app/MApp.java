package com.mo.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.mo.common.Const;
import com.mo.common.UserInfo;
import com.mo.mopic.R;
import com.mo.net.MHttpPro;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MApp extends Application {

	/** How every picture from the server is shown: ic_stub while it loads, ic_empty without one. */
	public static DisplayImageOptions imgOptions;

	@Override
	public void onCreate() {
		super.onCreate();
		UserInfo.instance = new UserInfo();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		imgOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// log in again with the account that the last login saved
		SharedPreferences pre = getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE);
		String acct = pre.getString(Const.PRE_USER, "");
		String passwd = pre.getString(Const.PRE_PASS, "");
		if (acct.length() > 0) {
			UserInfo.instance.acct = acct;
			UserInfo.instance.password = passwd;
			MHttpPro.reqLogin(acct, passwd);
		}
	}
}
