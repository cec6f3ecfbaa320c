package com.mo.net;

import android.os.Handler;
import android.os.Looper;

import com.mo.common.Const;
import com.mo.mopic.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * The requests to the picture server. Each runs off the main thread against
 * Const.SERVER + "/mpic/httpreq/" + reqType, with its values as URL parameters, and hands
 * (result, reqType, answer) to the activity in front on the main thread; result 1 is success.
 */
public class MHttpPro {

	public static void reqRegist(String acct, String passwd, String alias, int sex, String signature) {
		req("regist", null, "acct", acct, "pw", passwd, "alias", alias, "sex", sex, "signature", signature);
	}

	public static void reqLogin(String acct, String passwd) {
		req("login", null, "acct", acct, "pw", passwd);
	}

	public static void reqModifyUserInfo(String acct, String alias, String oAcct, int oAcctShow, String signature) {
		req("modify", null, "acct", acct, "alias", alias, "oAcct", oAcct, "oAcctShow", oAcctShow,
				"signature", signature);
	}

	/** Sends the picture file as the body; the answer carries the new headId. */
	public static void reqUploadHead(String acct, String filePath) {
		req("ulHead", filePath, "acct", acct);
	}

	public static void reqChangePw(String acct, String newPw, String oldPw) {
		req("changePw", null, "acct", acct, "pw", newPw, "oldPw", oldPw);
	}

	/** type 1: shares newer than time (the newest when time is 0), type 0: older ones. */
	public static void reqShareInfoex(int type, long time, int count) {
		req("shareInfoex", null, "type", type, "time", time, "count", count);
	}

	public static void reqDeleteShare(int shareId) {
		req("delShare", null, "shareId", shareId);
	}

	/** acct may be null; with one the answer also carries its own place as "self". */
	public static void reqRanking(String acct) {
		req("ranking", null, "acct", acct);
	}

	/** One page (from 0) of a browse group's picture ids, with the group's "total". */
	public static void reqPicList(int group, int page, int size) {
		req("picList", null, "group", group, "page", page, "size", size);
	}

	/** Uploads each picture file, then sends them with the text as one share: one "share" answer. */
	public static void reqShare(final String acct, final String text, final List<String> filePaths) {
		new Thread() {
			@Override
			public void run() {
				StringBuilder picIds = new StringBuilder();
				for (String path : filePaths) {
					JSONObject pic = send("ulPic", path, "acct", acct);
					if (pic.optInt("result") != 1) {
						answer("share", pic);
						return;
					}
					picIds.append(picIds.length() > 0 ? "," : "").append(pic.optInt("picId"));
				}
				answer("share", send("share", null, "acct", acct, "text", text, "picIds", picIds));
			}
		}.start();
	}

	private static void req(final String reqType, final String filePath, final Object... params) {
		new Thread() {
			@Override
			public void run() {
				answer(reqType, send(reqType, filePath, params));
			}
		}.start();
	}

	/** The server's answer, or an empty one (a failed result) when the request fails. */
	private static JSONObject send(String reqType, String filePath, Object... params) {
		try {
			StringBuilder url = new StringBuilder(Const.SERVER + "/mpic/httpreq/" + reqType);
			char sep = '?';
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] != null) {
					url.append(sep).append(params[i]).append('=')
							.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (filePath != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				InputStream in = new FileInputStream(filePath);
				OutputStream out = conn.getOutputStream();
				copy(in, out);
				in.close();
				out.close();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			conn.disconnect();
			return new JSONObject(body.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private static void answer(final String reqType, final JSONObject content) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BaseActivity.dispatch(content.optInt("result", 0), reqType, content);
			}
		});
	}
}
