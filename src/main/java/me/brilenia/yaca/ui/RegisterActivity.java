/*
 * Registration screen drawn as one background image, with the three text inputs laid over it and
 * every button found by hit-testing taps against rectangles. Once the panel has been laid out,
 * initPanel sizes the inputs from the rectangles and routes panel taps through a gesture detector
 * to MyListener. A tap ends in one of four ways: the account form is checked and sent through
 * register(), QQ or Sina Weibo sign-in starts in tryThirdAuth, or the screen closes. Both sign-in
 * paths show the shared progressDialog and dismiss it when the server callback arrives.
 */
package me.brilenia.yaca.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.brilenia.utils.AppManager;
import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.L;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.ui.me.VerifyPhoneActivity;

import org.json.JSONObject;

/**
 * Registration screen drawn as a single background image whose tappable regions are hit-tested by hand.
 * The inputs are laid over the image, and coordinates are translated between the image's reference
 * space and screen pixels.
 */
public class RegisterActivity extends Activity implements PlatformActionListener{
	@ViewInject(R.id.et_user_name)private EditText et_user_name;
	@ViewInject(R.id.et_pass)private EditText et_pass;
	@ViewInject(R.id.et_pass_comfirm)private EditText et_pass_comfirm;
	@ViewInject(R.id.iv_panel)private ImageView iv_panel;
	/**
	 * Rectangles are in the background image's own 720 by 1108 reference space, not in screen
	 * pixels; scale converts between the two.
	 */
	private Rect rect_user_name = new Rect(70, 455, 600, 524); 
	private Rect rect_user_pass = new Rect(70, 577, 600, 648); 
	private Rect rect_user_pass_comfirm = new Rect(70, 703, 600, 772); 
	private Rect rect_login_btn= new Rect(340, 915, 690, 960); 
	private Rect rect_register= new Rect(36, 818, 218, 890); 
	private Rect rect_qq= new Rect(152, 1016, 425, 1108); 
	private Rect rect_sina= new Rect(448, 1016, 720, 1108); 
	private final static float  origin_width =720;
	private final static float  origin_height =1108;
	/**
	 * Screen pixels per reference unit, set in initPanel; it stays 1 until the panel has been
	 * measured.
	 */
	float scale = 1;
	GestureDetector detector; 
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_register);
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setMessage(getString(R.string.tip_loading));
		ViewUtils.inject(this);
		AppManager.getInstance().addActivity(this);
		// Deferred by posting to the panel, because before layout getWidth returns 0, and scale
		// would then be 0.
		iv_panel.post(new Runnable() {
			@Override
			public void run() {
				initPanel();
			}
		});
		 ShareSDK.initSDK(this);
	}


	/**
	 * Checks run in order and stop at the first failure: empty account, empty password, then
	 * confirmation mismatch. Values are trimmed first, so a password of spaces counts as empty.
	 */
	protected void register() {
		String user_name = et_user_name.getText().toString().trim();
		String user_pass = et_pass.getText().toString().trim();
		String pass_comfirm = et_pass_comfirm.getText().toString().trim();
		if (TextUtils.isEmpty(user_name)) {
			CommomUtil.toastShort(this, "账号不能为空");
			return;
		}
		if (TextUtils.isEmpty(user_pass)) {
			CommomUtil.toastShort(this, "密码不能为空");
			return;
		}
		if (!user_pass.equals(pass_comfirm)) {
			CommomUtil.toastShort(this, "两次输入的密码不一致");
			return;
		}
		progressDialog.show();
		new MeRequest().register(this, user_name, user_pass, new IRequestCallBack() {

			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.dismiss();
				CommomUtil.toastShort(RegisterActivity.this, "注册失败");
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				// Success needs status "ok" (case ignored) and a non-null results object. The
				// screen then opens phone verification with the returned id and closes itself.
				// Otherwise the server's message is shown only when results exist, and a null body
				// shows nothing.
				progressDialog.dismiss();
				
				JSONObject jsonObject = (JSONObject) data;
				if (jsonObject != null) {
					String status  = jsonObject.optString("status");
					JSONObject result = jsonObject.optJSONObject("results");
					if ("ok".equalsIgnoreCase(status)&&result!=null) {
						CommomUtil.toastShort(RegisterActivity.this.getApplicationContext(), "注册成功");
						String id = result.optString("id");
						startVerify(id);
						MobclickAgent.onEvent(RegisterActivity.this,"register");
						finish();
					} else {
						if (result!=null) {
							String message = result.optString("message");
							L.d("message = "+message);
							CommomUtil.toastShort(RegisterActivity.this.getApplicationContext(), message);
						}
					}
				}
			}
		});

	}

	/**
	 * Maps each input's reference rectangle onto the screen. Example: a 1080 px wide panel gives
	 * scale 1.5, so the password field (70,577)-(600,648) becomes 795 px wide and 106 px tall,
	 * with topMargin 865, leftMargin 105 and rightMargin (720-600)*1.5 = 180.
	 */
	protected void initPanel() {
		int width = iv_panel.getWidth();
		int height = iv_panel.getHeight();
		 scale = width / origin_width;
		FrameLayout.LayoutParams pass_layoutParams = (FrameLayout.LayoutParams) et_pass
				.getLayoutParams();
		pass_layoutParams.height = (int) (rect_user_pass.height() * scale);
		pass_layoutParams.width = (int) (rect_user_pass.width() * scale);
		pass_layoutParams.topMargin = (int) (rect_user_pass.top * scale);
		pass_layoutParams.leftMargin = (int) (rect_user_pass.left * scale);
		pass_layoutParams.rightMargin = (int) ((origin_width - rect_user_pass.right)
				* scale);
		et_pass.setLayoutParams(pass_layoutParams);

		// 账号输入框
		FrameLayout.LayoutParams username_LayoutParams = (FrameLayout.LayoutParams) et_user_name
				.getLayoutParams();
		username_LayoutParams.height = (int) (rect_user_name.height() * scale);
		username_LayoutParams.width = (int) (rect_user_name.width() * scale);
		username_LayoutParams.topMargin = (int) (rect_user_name.top * scale);
		username_LayoutParams.leftMargin = (int) (rect_user_name.left * scale);
		username_LayoutParams.rightMargin = (int) ((origin_width - rect_user_name.right)
				* scale);

		et_user_name.setLayoutParams(username_LayoutParams);
		
		FrameLayout.LayoutParams comfirm_LayoutParams = (FrameLayout.LayoutParams) et_pass_comfirm
				.getLayoutParams();
		comfirm_LayoutParams.height = (int) (rect_user_pass_comfirm.height() * scale);
		comfirm_LayoutParams.width = (int) (rect_user_pass_comfirm.width() * scale);
		comfirm_LayoutParams.topMargin = (int) (rect_user_pass_comfirm.top * scale);
		comfirm_LayoutParams.leftMargin = (int) (rect_user_pass_comfirm.left * scale);
		comfirm_LayoutParams.rightMargin = (int) ((origin_width - rect_user_pass_comfirm.right)
				* scale);

		et_pass_comfirm.setLayoutParams(comfirm_LayoutParams);

		detector = new GestureDetector(new MyListener());


		iv_panel.setFocusable(true); 
		iv_panel.setFocusableInTouchMode(true);
		// Returns true for every event so the detector receives the whole gesture, including the
		// down event that onSingleTapUp depends on.
		iv_panel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event); 
				return true;
			}
		});
		
		// The keyboard's Done action on the last field submits the form, the same as tapping the
		// register area.
		et_pass_comfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					register();
					ret = true;
				}
				return ret;
				
			}
		});

	}

	class MyListener extends GestureDetector.SimpleOnGestureListener {


		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e("wxz", e.getX()+","+e.getY()); 
			float x = e.getX()/scale;
			float y = e.getY()/scale;
			if (rect_login_btn.contains((int)x, (int)y)) {
				Log.e("wxz", "rect_login_btn"); 
				finish();
			}else if (rect_login_btn.contains((int)x, (int)y)) {
				Log.e("wxz", "rect_login_btn"); 
				
			} else if (rect_qq.contains((int)x, (int)y)) {
				Log.e("wxz", "rect_qq"); 
				Platform platform = ShareSDK.getPlatform(QQ.NAME);
				tryThirdAuth(platform);
			} else if (rect_register.contains((int)x, (int)y)) {
				Log.e("wxz", "rect_register"); 
				register();
			} else if (rect_sina.contains((int)x, (int)y)) {
				Log.e("wxz", "rect_sina"); 
				Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
				tryThirdAuth(platform);
			}
			else{
			return false;
			}
		
			

			return true;
		
		}
	}
	/**
	 * 第三方平台授权,已授权则直接登录
	 **/
	public void tryThirdAuth(final Platform platform) {
		if (platform == null) {
			L.d("platform 为空");
			return;
		}else {
			if (platform.isValid()) { // 是否已经授权
				final String userid = platform.getDb().getUserId();
		
				if (!TextUtils.isEmpty(userid)) {
		
					// 有用户id则直接登录
					PlatformDb db = platform.getDb();
						tryThirdLogin(db);
				} else {
					// 没有用户id,重新授权
					auth(platform);
				}
		
			} else {
				auth(platform);
			}
		}
	}
	
	/**
	 * Registers this activity as the platform's listener, so onComplete, onError and onCancel
	 * receive the outcome. SSO is enabled, and showUser(null) requests the signed-in user's own
	 * profile.
	 */
	private void auth(Platform plat) {
		
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		
		
	}

	@Override
	public void onComplete(Platform paltform, int i, HashMap<String, Object> arg2) {
		final PlatformDb db = paltform.getDb();
		if (db != null) {
			L.d("db != null");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tryThirdLogin(db);
					
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					CommomUtil.toastLong(RegisterActivity.this, "获取用户资料失败");
				}
			});
		}
	}
	
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
		
	}
	
	private void tryThirdLogin(PlatformDb db) {
		 // Sends the profile stored by the platform. The type is "24" when the platform name
		 // equals QQ.NAME and "1" otherwise, and empty strings are passed for the about and
		 // birthday fields.
		 tryThirdLogin(db.getUserId(), QQ.NAME.equals(db.getPlatformNname())?"24":"1", db.getUserName(), db.getUserIcon(), "", db.getUserGender(),"");
	}
	private void tryThirdLogin(String userId, String type, String name, String icon, String about, String sex, String birthday){
		
		// The dialog is cancelled in both callbacks, so it never stays on screen after a reply.
		progressDialog.show();

		MeRequest meRequest = new MeRequest();
		meRequest.thirdRegister(this, userId, type,name, icon, "", sex, "", new IRequestCallBack() {

			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				JSONObject jsonObject = (JSONObject) data;
				// Unlike register(), the status must be exactly "ok", with case counting. The
				// screen closes only when results is also present, and a failed request closes the
				// dialog without a message.
				if (jsonObject!=null&&"ok".equals(jsonObject.optString("status"))) {
					
					JSONObject object = jsonObject.optJSONObject("results");
					if (object!=null) {
						String username = object.optString("username");
						String pass = object.optString("password");
						String user_id = object.optString("user_id");
						CommomUtil.toastShort(RegisterActivity.this, "注册成功");
						finish();
					}
				}
			}
		});
		
	}
	/**
	 * Passes the new account id under the "user_id" key.
	 */
	public void startVerify(String id) {
		Intent verify = new Intent(this, VerifyPhoneActivity.class);
		verify.putExtra("user_id", id);
		startActivity(verify);
	}


}
