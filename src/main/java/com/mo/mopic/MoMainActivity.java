/*
 * Runs the app's main screen: a four-page ViewPager (registration, login or personal center, grid
 * cutting, browse and download) switched by a row of page buttons, with the view clicks registered
 * here all handled by one onClick switch. Picking a picture takes two steps: showSelectPicDialog
 * opens the album or the camera with a request code built from the grid size, then
 * onActivityResult either hands the result to ImgCutActivity or, for the head picture, starts a
 * system crop whose output is saved to a file and uploaded. Account actions check input locally,
 * send requests through MHttpPro and react in onHttpRsp by request type. Login state lives in the
 * shared UserInfo.instance, which decides whether page 1 shows the login form or the personal
 * data.
 */
package com.mo.mopic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.common.Const;
import com.mo.common.UserInfo;
import com.mo.mopic.imgpicker.MutiPickImageActivity;
import com.mo.net.MHttpPro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each override of onClick and onHttpRsp calls the superclass version first, and imageLoader and
 * imgOptions, used for the head picture, are inherited rather than declared here.
 */
public class MoMainActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the live activity and is null before
	 * creation and after destruction.
	 */
	public static MoMainActivity instance = null;
	
	private String TAG = "MoMainActivity";
	/** title */
	private TextView mTitle;
	private Button mBackBtn;
	private Button mPreviewBtn;
	private Button mActivitiesBtn;
	private Button mPicCutBtn;
	private Button mPersonalBtn;
	private Button mRegistPageBtn;

	private ViewPager mViewPager;
	private ArrayList<View> showViewlist;

	// viewpager 1
	private EditText mRegistAcctEdt;
	private EditText mRegistPwEdt;
	private EditText mRegistPw2Edt;
	private RadioGroup mSexGroup;
	private Button mRegistBtn;
	
	//viewpager 2
	private RelativeLayout mPersonalLayout;
	private LinearLayout mLoginLayout;
	private ImageView mHead;
	private ImageView mSexImg;
	private EditText mAcctEdt;
	private EditText mAliasEdt;
	private EditText mOAcctEdt;
	private EditText mSignatureEdt;
	private CheckBox mOAcctShowCb;
	private Button mUploadHeadBtn;
	private Button mSaveBtn;
	private ImageView mModifyAliasBtn;
	private ImageView mModifyOAcctBtn;
	private ImageView mModifySignatureBtn;
	private ImageView mChangePwBtn;
	
	private Button mLogoutBtn;
	
	private Button mLoginBtn;
	private EditText mLoginAcctEdt;
	private EditText mLoginPwEdt;
	
	// viewpager 3
	private Button m4GridCutBtn;
	private Button m6GridCutBtn;
	private Button m8GridCutBtn;
	
	// viewpager 4
	private Button mHeadBtn;
	private Button mBgBtn;
	private Button m4GridBtn;
	private Button m6GridBtn;
	private Button m8GridBtn;
	private Button mRankingBtn;
	private Button mNewShareBtn;
	private Button mWallpaperBtn;
	private Button mUploadBtn;
	
	/**
	 * Holds the requested new password until the server confirms it; onHttpRsp copies it into
	 * UserInfo only when "changePw" succeeds.
	 */
	private String tmpNewPw = "";
	
	/**
	 * Pressing Enter in the login password field submits the login like the login button does, and
	 * returns true so the key is consumed; other views and keys fall through and return false.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean ret = false;
			switch (v.getId()) {
			case R.id.et_login_password:
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					doLogin();
					ret = true;
				}
				break;

			default:
				break;
			}
			return ret;
		}
	};

	/**
	 * Page indexes match the order in which initPagerViews adds pages to showViewlist. Page 1
	 * takes its title from the login state at the moment of selection, so it reads "个人中心" when
	 * logged in and "账号登录" otherwise.
	 */
	private ViewPager.OnPageChangeListener onShowChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			Log.d("", "onPageSelected=" + position);
			switch (position) {
			case 0:
				mTitle.setText("账号注册");
				break;

			case 1:
				if (UserInfo.instance.isLogin) {
					mTitle.setText("个人中心");
				} else {
					mTitle.setText("账号登录");
				}
				break;

			case 2:
				mTitle.setText("格子切图");
				break;

			case 3:
				mTitle.setText("浏览下载");
				break;

			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Serves the four views prebuilt in showViewlist instead of inflating new ones, so the widget
	 * fields bound in initPagerViews keep pointing at the views shown. instantiateItem returns the
	 * view itself, which is why isViewFromObject can compare by identity.
	 */
	private PagerAdapter showAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return showViewlist.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(showViewlist.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(showViewlist.get(position));
			return showViewlist.get(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before setContentView and init, so the static reference exists while the views
		// are being built.
		instance = this;
		setContentView(R.layout.activity_main);
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch(keyCode){
		// Back never takes the default finish path; it opens the exit confirmation and returns
		// true so the system does not close the activity too.
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	private void exitApp() {
		new AlertDialog.Builder(MoMainActivity.this).setMessage("确认退出程序?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				MoMainActivity.this.finish();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result Intent, such as from a cancelled picker or camera, shows the "no picture
		// chosen" toast whatever the request code was.
		if (data != null){
			switch (requestCode) {
			// Grid cuts use the grid size as the camera code and ten times it as the album code
			// (see showSelectPicDialog), so a 6-grid cut from the album comes back as 60.
			// ImgCutActivity receives that code and the whole result Intent.
			case 4:
			case 6:
			case 8:
			case 40:
			case 60:
			case 80:
				Intent it = new Intent(MoMainActivity.this, ImgCutActivity.class);
				it.putExtra(Const.IMAGE_CUT_CODE, requestCode);
				it.putExtra(Const.IMAGE_CUT, data);
				startActivity(it);
				break;
			// Head picture codes: 100 from the camera and 1000 from the album. Both go to the
			// system crop before any upload.
			case 1000:
			case 100:
				sysCutImg(data);
				break;
			// 200 is the code sysCutImg uses for the crop, so its cropped bitmap goes on to
			// upload.
			case 200:
			case 2000:
				doUploadHead(data);
				break;
			default:
				break;
			}
		} else{
			Toast.makeText(this, "未选择图片", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onHttpRsp(int result, String reqType, JSONObject content) throws JSONException {
		super.onHttpRsp(result, reqType, content);
		// Success clears the three registration fields; failure keeps them so the user can change
		// the account and retry.
		if (reqType.equals("regist")) {
			if (result == 1) {
				mRegistAcctEdt.setText("");
				mRegistPwEdt.setText("");
				mRegistPw2Edt.setText("");
				Toast.makeText(this, "大喜!注册成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "悲剧!注册失败了，请更换账号", Toast.LENGTH_LONG).show();
			}
		}else if (reqType.equals("modify")) {
			if (result == 1) {
				Toast.makeText(this, "大喜!修改成功", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(this, "悲剧!修改失败", Toast.LENGTH_LONG).show();
			}
		}else if (reqType.equals("ulHead")) {
			if (result == 1) {
				// setHeadId runs before the image load so that the headThumb read on the next line
				// follows the new head.
				int headId = content.getInt("headId");
				UserInfo.instance.setHeadId(headId);
				imageLoader.displayImage(UserInfo.instance.headThumb, mHead, imgOptions, null, null);
			}else{
				Toast.makeText(this, "悲剧!头像上传失败", Toast.LENGTH_LONG).show();
			}
		}else if (reqType.equals("changePw")) {
			if (result == 1) {
				// The password is updated only after the server accepts the change, so the
				// old-password check in showChangePwDialog keeps matching the server.
				UserInfo.instance.password = tmpNewPw;
			}else{
				Toast.makeText(this, "悲剧!密码修改失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			exitApp();
			break;

		case R.id.btn_regist_page:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.btn_login_page:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.btn_activities:
			// `it` is declared in this case but stays in scope for the whole switch, so the
			// btn_upload, btn_newshare and btn_ranking cases below assign it without declaring it
			// again.
			Intent it = new Intent(this, ActivitiesActivity.class);
			startActivity(it);
			break;
		case R.id.btn_pic_cut:
			mViewPager.setCurrentItem(2, true);
			break;
		case R.id.btn_preview:
			mViewPager.setCurrentItem(3, true);
			break;

		// Tapping the head image and the upload button both start the head picture flow with type
		// 100.
		case R.id.iv_user_head:
		case R.id.btn_upload_head:
			showSelectPicDialog(100);
			break;
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.btn_modiy_alias:
			mAliasEdt.requestFocus();
			// Focuses the alias field and opens the soft keyboard; nothing is saved until
			// btn_save_acct runs doSaveUserInfo. The two cases below do the same for the
			// other-account and signature fields.
			InputMethodManager showman = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			showman.showSoftInput(mAliasEdt, 0);
			break;
		case R.id.btn_modiy_pw:
			showChangePwDialog();
			break;
		case R.id.btn_modiy_oacct:
			mOAcctEdt.requestFocus();
			InputMethodManager showman2 = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			showman2.showSoftInput(mOAcctEdt, 0);
			break;
		case R.id.btn_modiy_signature:
			mSignatureEdt.requestFocus();
			InputMethodManager showman3 = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			showman3.showSoftInput(mSignatureEdt, 0); 
			break;
		case R.id.btn_logout:
			doLogout();
			break;
		case R.id.btn_save_acct:
			doSaveUserInfo();
			break;
		// The type passed here (4, 6 or 8) becomes the request code that onActivityResult later
		// forwards to ImgCutActivity.
		case R.id.btn_4grid_cut:
			showSelectPicDialog(4);
			break;
		case R.id.btn_6grid_cut:
			showSelectPicDialog(6);
			break;
		case R.id.btn_8grid_cut:
			showSelectPicDialog(8);
			break;
		// Each browse button opens ImageGridActivity with its own Const.GROUP value: head 0,
		// background 1, 4-grid 2, 6-grid 3, 8-grid 4, wallpaper 5.
		case R.id.btn_4grid:
			Intent it4grid = new Intent(this, ImageGridActivity.class);
			it4grid.putExtra(Const.GROUP, 2);
			startActivity(it4grid);
			break;
		case R.id.btn_6grid:
			Intent it6grid = new Intent(this, ImageGridActivity.class);
			it6grid.putExtra(Const.GROUP, 3);
			startActivity(it6grid);
			break;
		case R.id.btn_8grid:
			Intent it8grid = new Intent(this, ImageGridActivity.class);
			it8grid.putExtra(Const.GROUP, 4);
			startActivity(it8grid);
			break;
		case R.id.btn_head:
			Intent it0 = new Intent(this, ImageGridActivity.class);
			it0.putExtra(Const.GROUP, 0);
			startActivity(it0);
			break;
		case R.id.btn_wallpaper:
			Intent it5 = new Intent(this, ImageGridActivity.class);
			it5.putExtra(Const.GROUP, 5);
			startActivity(it5);
			break;
		case R.id.btn_bg:
			Intent it1 = new Intent(this, ImageGridActivity.class);
			it1.putExtra(Const.GROUP, 1);
			startActivity(it1);
			break;
			
		case R.id.btn_upload:
			it = new Intent(this, MutiPickImageActivity.class);
			startActivity(it);
			break;
		case R.id.btn_newshare:
			it = new Intent(this, ShareListActivity.class);
			startActivity(it);
			break;
		case R.id.btn_ranking:
			it = new Intent(this, ShareRankingActivity.class);
			startActivity(it);
			break;
		case R.id.btn_regist:
			doRegist();
			break;
		default:
			break;
		}
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mPreviewBtn = (Button) findViewById(R.id.btn_preview);
		mActivitiesBtn = (Button) findViewById(R.id.btn_activities);
		mPicCutBtn = (Button) findViewById(R.id.btn_pic_cut);
		mPersonalBtn = (Button) findViewById(R.id.btn_login_page);
		mRegistPageBtn = (Button) findViewById(R.id.btn_regist_page);
		mViewPager = (ViewPager) findViewById(R.id.vp_content);

		mBackBtn.setOnClickListener(this);
		mPreviewBtn.setOnClickListener(this);
		mActivitiesBtn.setOnClickListener(this);
		mPicCutBtn.setOnClickListener(this);
		mRegistPageBtn.setOnClickListener(this);
		mPersonalBtn.setOnClickListener(this);
		
		initPagerViews();
		
		// The adapter is attached only after initPagerViews has filled showViewlist, because
		// getCount reads that list; the pager then opens on page 3.
		mViewPager.setAdapter(showAdapter);
		mViewPager.setOnPageChangeListener(onShowChangeListener);
		// 预览页面
		mViewPager.setCurrentItem(3);
	}
	
	private void initPagerViews() {
		showViewlist = new ArrayList<View>();
		LayoutInflater lf = LayoutInflater.from(this);
		// 0.注册
		View view = lf.inflate(R.layout.pager_regist, null);
		mRegistAcctEdt = (EditText) view.findViewById(R.id.et_reg_account);
		mRegistPwEdt = (EditText) view.findViewById(R.id.et_reg_password);
		mRegistPw2Edt = (EditText) view.findViewById(R.id.et_reg_password2);
		mSexGroup = (RadioGroup) view.findViewById(R.id.rg_sex);
		mRegistBtn = (Button) view.findViewById(R.id.btn_regist);
		mRegistBtn.setOnClickListener(this);
		// The order of the add calls sets the page index used by onPageSelected and by the
		// setCurrentItem calls in onClick.
		showViewlist.add(view);

		// 1.登录
		view = lf.inflate(R.layout.pager_loging_personal, null);
		mPersonalLayout = (RelativeLayout) view.findViewById(R.id.rl_personal);
		mLoginLayout = (LinearLayout) view.findViewById(R.id.ll_login);
		mHead = (ImageView) view.findViewById(R.id.iv_user_head);
		mSexImg = (ImageView) view.findViewById(R.id.iv_sex);
		mAcctEdt = (EditText) view.findViewById(R.id.et_account);
		mAliasEdt = (EditText) view.findViewById(R.id.et_alias);
		mOAcctEdt = (EditText) view.findViewById(R.id.et_oacct);
		mSignatureEdt = (EditText) view.findViewById(R.id.et_signature);
		mOAcctShowCb = (CheckBox) view.findViewById(R.id.cb_show_oacct);
		mUploadHeadBtn = (Button) view.findViewById(R.id.btn_upload_head);
		mModifyAliasBtn = (ImageView) view.findViewById(R.id.btn_modiy_alias);
		mModifyOAcctBtn = (ImageView) view.findViewById(R.id.btn_modiy_oacct);
		mModifySignatureBtn = (ImageView) view.findViewById(R.id.btn_modiy_signature);
		mChangePwBtn = (ImageView) view.findViewById(R.id.btn_modiy_pw);
		mSaveBtn = (Button) view.findViewById(R.id.btn_save_acct);
		mLogoutBtn = (Button) view.findViewById(R.id.btn_logout);
		
		
		mHead.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mUploadHeadBtn.setOnClickListener(this);
		mModifyAliasBtn.setOnClickListener(this);
		mModifyOAcctBtn.setOnClickListener(this);
		mModifySignatureBtn.setOnClickListener(this);
		mChangePwBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		
		mLoginBtn = (Button) view.findViewById(R.id.btn_login);
		mLoginAcctEdt = (EditText) view.findViewById(R.id.et_login_account);
		mLoginPwEdt = (EditText) view.findViewById(R.id.et_login_password);
		
		mLoginBtn.setOnClickListener(this);
		mLoginPwEdt.setOnKeyListener(onKeyListener);
		// Sets up the page-1 button text and which layout is visible for the current login state,
		// the same way updateLoginOrPersonPage does later when that state changes.
		if (UserInfo.instance.isLogin) {
			mPersonalBtn.setText("个人\n中心");
			mPersonalLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			updatePersonData();
		}else{
			mPersonalBtn.setText("账号\n登录");
			mPersonalLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
		}
		showViewlist.add(view);
		
		// 2.格子切图
		view = lf.inflate(R.layout.pager_pic_cut, null);
		m4GridCutBtn = (Button) view.findViewById(R.id.btn_4grid_cut);
		m6GridCutBtn = (Button) view.findViewById(R.id.btn_6grid_cut);
		m8GridCutBtn = (Button) view.findViewById(R.id.btn_8grid_cut);
		m4GridCutBtn.setOnClickListener(this);
		m6GridCutBtn.setOnClickListener(this);
		m8GridCutBtn.setOnClickListener(this);
		showViewlist.add(view);

		// 3.预览下载
		view = lf.inflate(R.layout.pager_preview, null);
		mHeadBtn = (Button) view.findViewById(R.id.btn_head);
		mBgBtn = (Button) view.findViewById(R.id.btn_bg);
		m4GridBtn = (Button) view.findViewById(R.id.btn_4grid);
		m6GridBtn = (Button) view.findViewById(R.id.btn_6grid);
		m8GridBtn = (Button) view.findViewById(R.id.btn_8grid);
		mRankingBtn = (Button) view.findViewById(R.id.btn_ranking);
		mNewShareBtn = (Button) view.findViewById(R.id.btn_newshare);
		mWallpaperBtn = (Button) view.findViewById(R.id.btn_wallpaper);
		mUploadBtn = (Button) view.findViewById(R.id.btn_upload);
		mHeadBtn.setOnClickListener(this);
		mBgBtn.setOnClickListener(this);
		m4GridBtn.setOnClickListener(this);
		m6GridBtn.setOnClickListener(this);
		m8GridBtn.setOnClickListener(this);
		mRankingBtn.setOnClickListener(this);
		mNewShareBtn.setOnClickListener(this);
		mWallpaperBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);
		showViewlist.add(view);
	}
	
	/**
	 * Turns a picker or camera result into a file path. Any exception is printed and the method
	 * returns null; the output stream is closed either way.
	 */
	private String getPathByIntent(Intent it){
		String picturePath = null;
		FileOutputStream fos = null;
		Uri uri = it.getData();
		try{
			// Album results carry a content Uri, and the path is read from the MediaStore DATA
			// column of the first row.
			if(uri != null){
				Log.e(TAG, "img uri="+uri.toString());
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 查询我们需要的数据
				Cursor cursor = getContentResolver().query(uri, filePathColumn,null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
			}else{
				// Camera results without a Uri carry the picture as a Bitmap in the "data" extra,
				// which is written as a JPEG at quality 100 to headtemp1.jpg in the app's private
				// files directory.
				Bitmap myBitmap = (Bitmap) it.getExtras().get("data");
				fos = openFileOutput("headtemp1.jpg", MODE_PRIVATE);
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				picturePath = this.getFilesDir().getAbsolutePath() + File.separator + "headtemp1.jpg";
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		Log.d(TAG, "getPathByIntent="+picturePath);
		return picturePath;
	}
	
	/**
	 * Saves the cropped bitmap from the "data" extra to headtemp2.jpg, a different file from the
	 * camera's headtemp1.jpg, so the crop's source file is not overwritten. Returns null if
	 * anything fails.
	 */
	private String getSysCutImgPath(Intent data){
		String picturePath = null;
		FileOutputStream fos = null;
		Bitmap bmap = data.getParcelableExtra("data");
		try {
			fos = openFileOutput("headtemp2.jpg", MODE_PRIVATE);
			bmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			picturePath = this.getFilesDir().getAbsolutePath() + File.separator + "headtemp2.jpg";
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return picturePath;
	}
	
	private void sysCutImg(Intent data){ // 图库切图
		// Crops to a 1:1 square scaled to 300 x 300. Because of return-data, the bitmap comes back
		// inline under the "data" extra, which getSysCutImgPath reads. The camera's answer has no
		// Uri, so its picture is cropped from the file that getPathByIntent saves.
		Intent it = new Intent("com.android.camera.action.CROP");  
		it.setData(data.getData() != null ? data.getData() : Uri.fromFile(new File(getPathByIntent(data))));
		it.putExtra("crop", "true");  
		it.putExtra("aspectX", 1);  
		it.putExtra("aspectY", 1);  
		it.putExtra("outputX", 300);  
		it.putExtra("outputY", 300);  
		it.putExtra("noFaceDetection", true);  
		it.putExtra("return-data", true);
		// The crop answer comes back with code 200, which onActivityResult routes to doUploadHead.
		startActivityForResult(it, 200);
	}
	
	/**
	 * Upload requires a login because the request is keyed by UserInfo.instance.acct; a failed
	 * save gives a null path and shows a toast instead.
	 */
	private void doUploadHead(Intent data){
		if (UserInfo.instance.isLogin) {
			String filePath = getSysCutImgPath(data);
			if(filePath != null){
				MHttpPro.reqUploadHead(UserInfo.instance.acct, filePath);
			}else{
				Toast.makeText(this, "文件获取失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "亲，请登录后再操作", Toast.LENGTH_SHORT).show();
		} 
	}
	
	private void doSaveUserInfo() {
		String alias = mAliasEdt.getText().toString();
		String oAcct = mOAcctEdt.getText().toString();
		// The checkbox is sent as 1 or 0, the same encoding that updatePersonData reads back with
		// oAcctShow==1.
		int oAcctShow ;
		if (mOAcctShowCb.isChecked()) {
			oAcctShow = 1;
		} else {
			oAcctShow = 0;
		}
		String signature = mSignatureEdt.getText().toString();
		// Only the alias is checked, and it is rejected if it contains a space or "&"; the
		// other-account and signature text is sent as typed.
		if (alias.contains(" ") || alias.contains("&")) {
			Toast.makeText(this, "昵称不能包含空格与&", Toast.LENGTH_SHORT).show();
		} else {
			MHttpPro.reqModifyUserInfo(UserInfo.instance.acct, alias, oAcct, oAcctShow, signature);
		}
	}
	
	private void doRegist() {
		String regAcct = mRegistAcctEdt.getText().toString();
		String regPasswd = mRegistPwEdt.getText().toString();
		String regPasswd2 = mRegistPw2Edt.getText().toString();
		if (!regAcct.matches("[_a-zA-Z0-9@\\.]{6,30}")) {
			Toast.makeText(this, "账号支持手机号或邮箱", Toast.LENGTH_SHORT).show();
		} else if (!regPasswd.matches("[a-zA-Z0-9]{6,16}")) {
			Toast.makeText(this, "请输入6-16位密码，支持字母数字", Toast.LENGTH_SHORT).show();
		} else if (!regPasswd.equals(regPasswd2)) {
			Toast.makeText(this, "密码不一至", Toast.LENGTH_SHORT).show();
		} else {
			int sex = 0;
			// Sex defaults to 0 and becomes 1 only when the rb_woman button is checked, matching
			// the 0/1 test in updatePersonData.
			if (mSexGroup.getCheckedRadioButtonId() == R.id.rb_woman) {
				sex = 1;
			}
			MHttpPro.reqRegist(regAcct, regPasswd, "无名", sex, "");
		}
	}
	
	private void doLogout(){
		// Only after confirmation: marks the user as logged out, switches page 1 back to the login
		// form and blanks the saved user and password in shared preferences. commit writes them
		// synchronously.
		new AlertDialog.Builder(this).setTitle("退出登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserInfo.instance.isLogin = false;
				MoMainActivity.this.updateLoginOrPersonPage(0);
				SharedPreferences pre = getSharedPreferences(Const.PRE_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putString(Const.PRE_USER, "");
				edit.putString(Const.PRE_PASS, "");
				edit.commit();
			}
		}).setNegativeButton("取消",null).create().show();
	}
	
	/**
	 * Uses the same account and password rules as doRegist. The credentials go into UserInfo
	 * before the request is sent, so they are already there when the response arrives.
	 */
	private void doLogin(){
		String acct = mLoginAcctEdt.getText().toString();
		String passwd = mLoginPwEdt.getText().toString();
		if (!acct.matches("[_a-zA-Z0-9@\\.]{6,30}")) {
			Toast.makeText(this, "账号无效", Toast.LENGTH_SHORT).show();
		} else if (!passwd.matches("[a-zA-Z0-9]{6,16}")) {
			Toast.makeText(this, "请输入6-16位密码，支持字母数字", Toast.LENGTH_SHORT).show();
		} else {
			UserInfo.instance.acct = acct;
			UserInfo.instance.password = passwd;
			MHttpPro.reqLogin(acct, passwd);
		}
	}
	
	/**
	 * Flag 0 shows the login form; any other value refreshes and shows the personal data. The
	 * title changes only when page 1 is the page being shown.
	 */
	public void updateLoginOrPersonPage(int flag){
		if (flag == 0) {// 退出登录
			mPersonalBtn.setText("账号\n登录");
			mPersonalLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			if (mViewPager.getCurrentItem() == 1) {
				mTitle.setText("账号登录");
			}
		}else{
			mPersonalBtn.setText("个人\n中心");
			updatePersonData();
			mPersonalLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			if (mViewPager.getCurrentItem() == 1) {
				mTitle.setText("个人中心");
			}
		}
	}
	
	/**
	 * Copies UserInfo.instance into the personal-center widgets; sex 0 shows the man icon and any
	 * other value the woman icon.
	 */
	private void updatePersonData(){
		imageLoader.displayImage(UserInfo.instance.headThumb, mHead, imgOptions, null, null);
		mAcctEdt.setText(UserInfo.instance.acct);
		mAliasEdt.setText(UserInfo.instance.alias);
		if(UserInfo.instance.sex == 0){
			mSexImg.setImageResource(R.drawable.img_man);
		}else{
			mSexImg.setImageResource(R.drawable.img_woman);
		}
		mOAcctEdt.setText(UserInfo.instance.oAcct);
		mSignatureEdt.setText(UserInfo.instance.signature);
		mOAcctShowCb.setChecked(UserInfo.instance.oAcctShow==1);
	}
	
	private void showChangePwDialog(){
		final View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_pw, null);
		// A failed check must leave the dialog open so the user can retry, so the positive handler
		// blocks AlertDialog's automatic dismiss while it validates, and re-enables it only after
		// the request has been sent.
		new AlertDialog.Builder(this).setTitle("修改密码").setIcon(android.R.drawable.ic_dialog_info).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog.dismiss does nothing while its private mShowing flag is false, so
				// clearing the flag keeps the dialog open after this click. If the reflection
				// fails, field stays null and the dialog closes as usual.
				Field field = null;
				try {
					// 反射拿到mShowing字段
					field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					// 设置该字段可访问
					field.setAccessible(true);
					// 把mShowing修改成false 即可
					field.set(dialog, false);
				} catch (Exception e) {
				}
				EditText oldpw = (EditText) view.findViewById(R.id.et_oldpw);
				EditText newpw = (EditText) view.findViewById(R.id.et_newpw);
				EditText newpw2 = (EditText) view.findViewById(R.id.et_newpw2);
				if (UserInfo.instance.isLogin) {					// 登录后操作
					String regOldpw = oldpw.getText().toString();
					String regPasswd = newpw.getText().toString();
					String regPasswd2 = newpw2.getText().toString();
					// The old password is compared with the locally held UserInfo password, not
					// checked by the server, before the new one is checked for format and
					// confirmation.
					if (!regOldpw.equals(UserInfo.instance.password)) {// 需先输入正确的原密码
						Toast.makeText(MoMainActivity.this, "原始密码错误", Toast.LENGTH_SHORT).show();
					} else if (!regPasswd.matches("[a-zA-Z0-9]{6,16}")) {// 密码格式检测
						Toast.makeText(MoMainActivity.this, "请输入6-16位密码，支持字母数字", Toast.LENGTH_SHORT).show();
					} else if (!regPasswd.equals(regPasswd2)) {			//  两次密码一至
						Toast.makeText(MoMainActivity.this, "密码不一至", Toast.LENGTH_SHORT).show();
					} else {
						// Stored in tmpNewPw so onHttpRsp can apply it when the "changePw" success
						// arrives.
						tmpNewPw = regPasswd;
						MHttpPro.reqChangePw(UserInfo.instance.acct, tmpNewPw, regOldpw);
						// 验证成功后执行dismiss操作
						try {
							// Restoring mShowing to true lets the automatic dismiss after this
							// handler close the dialog.
							if (field != null) {
								field.setAccessible(true);
								field.set(dialog, true);
							}
						} catch (Exception e) {
						}
						Toast.makeText(MoMainActivity.this, "正在修改", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Cancel restores mShowing first, because a failed earlier attempt may have
					// left it false, and then dismisses the dialog.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		}).show();
	}
	
	private void showSelectPicDialog(final int type){
		// Item 0 opens the album and item 1 the camera; the item index decides the request code in
		// the switch below.
		final String items[] = { "相册", "拍照" };
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择照片").setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 本地相册
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType("image/jpeg");
					// Album requests use type*10, so for example a 4-grid cut becomes 40 and the
					// head picture (100) becomes 1000, letting onActivityResult tell album results
					// from camera results.
					startActivityForResult(getImage, type*10);
					break;
				case 1: // 拍照
					Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(getImageByCamera, type);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	
	
}
