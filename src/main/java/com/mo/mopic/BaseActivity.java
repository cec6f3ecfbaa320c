package com.mo.mopic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.mo.app.MApp;
import com.mo.common.Const;
import com.mo.common.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every screen's base: the activity in front gets the server's answers through onHttpRsp.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** The activity in front, or null; it gets each answer that MHttpPro hands on. */
	private static BaseActivity front = null;
	/** Answers that came while no activity was in front, such as the start's login. */
	private static List<Object[]> waiting = new ArrayList<Object[]>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imgOptions = MApp.imgOptions;

	@Override
	protected void onResume() {
		super.onResume();
		front = this;
		while (front == this && !waiting.isEmpty()) {
			Object[] rsp = waiting.remove(0);
			dispatch((Integer) rsp[0], (String) rsp[1], (JSONObject) rsp[2]);
		}
	}

	/** Called on the main thread with each answer of the server. */
	public static void dispatch(int result, String reqType, JSONObject content) {
		if (front == null) {
			waiting.add(new Object[] { result, reqType, content });
			return;
		}
		try {
			front.onHttpRsp(result, reqType, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (front == this) {
			front = null;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * result 1 is success; content is the whole answer. "login" is handled here, for whichever
	 * activity is in front when its answer comes.
	 */
	public void onHttpRsp(int result, String reqType, JSONObject content) throws JSONException {
		if (reqType.equals("login")) {
			if (result == 1) {
				UserInfo user = UserInfo.instance;
				user.alias = content.getString("alias");
				user.setHeadId(content.getInt("headId"));
				user.oAcct = content.getString("oAcct");
				user.oAcctShow = content.getInt("oAcctShow");
				user.sex = content.getInt("sex");
				user.signature = content.getString("signature");
				user.weight = content.getInt("weight");
				user.isLogin = true;
				user.loginTime = System.currentTimeMillis();

				SharedPreferences pre = getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putString(Const.PRE_USER, user.acct);
				edit.putString(Const.PRE_PASS, user.password);
				edit.commit();
				if (MoMainActivity.instance != null) {
					MoMainActivity.instance.updateLoginOrPersonPage(1);
				}
			} else {
				Toast.makeText(this, "悲剧!登录失败，请检查账号密码", Toast.LENGTH_LONG).show();
			}
		}
	}
}
