/*
 * Builds a login screen from a single panel image. onCreate posts initPanel so it runs after the
 * image has a measured width. initPanel scales fixed rectangles, given in 720×697 source-image
 * pixels, to place the two text fields and to map taps to login, register, QQ and Sina Weibo. An
 * account login goes through MeRequest.login; on an "ok" reply the user record is parsed with Gson
 * and the EMChatManager login runs. When that succeeds, it stores the login flag, user name and
 * ThreeDes-encoded password in ShareUtil, sets the application's user info and finishes. For
 * third-party taps, an already-authorized ShareSDK platform goes straight to thirdRegister;
 * otherwise showUser runs first and onComplete continues. The credentials that thirdRegister
 * returns then go through the normal login.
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

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import me.brilenia.utils.AppManager;
import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.util.ThreeDes;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends Activity implements PlatformActionListener {

    /**
     * These fields are set by ViewUtils.inject in onCreate and are null until then.
     */
    @ViewInject(R.id.et_user_name)
    private EditText et_user_name;
    @ViewInject(R.id.et_pass)
    private EditText et_pass;
    @ViewInject(R.id.iv_panel)
    private ImageView iv_panel;

    private MeRequest meRequest;
    private ProgressDialog progressDialog;
    /**
     * All the rectangles below are in this coordinate space. Only the width is used to compute
     * scale, and that same factor is applied on both axes.
     */
    private static final float origin_width = 720;
    private static final float origin_height = 697;
    // 登录面板图片上各区域的坐标（以原图尺寸为准）
    private Rect rect_user_name = new Rect(70, 160, 600, 235);
    private Rect rect_user_pass = new Rect(70, 287, 600, 360);
    private Rect rect_login_btn = new Rect(36, 405, 220, 480);
    private Rect rect_forget = new Rect(510, 405, 680, 480);
    private Rect rect_register = new Rect(340, 500, 680, 550);
    private Rect rect_qq = new Rect(152, 600, 425, 697);
    private Rect rect_sina = new Rect(448, 600, 720, 697);
    /**
     * detector is created in initPanel. scale stays 1 until initPanel replaces it with the real
     * ratio.
     */
    GestureDetector detector;
    float scale = 1;

    /**
     * ViewUtils.inject must run before the prefill below, because it is what sets et_user_name and
     * et_pass.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tip_loading));
        meRequest = new MeRequest();
        ViewUtils.inject(this);
        AppManager.getInstance().addActivity(this);

        // Posting defers initPanel until after layout. Called directly here, getWidth would return
        // 0, and scale and every field size would come out as 0.
        iv_panel.post(new Runnable() {

            @Override
            public void run() {
                initPanel();
            }
        });

        String name = ShareUtil.getString(this, "", "user_name");
        String pass = ShareUtil.getString(this, "", "user_pass");
        // The fields are prefilled only when both a stored name and a stored password exist. The
        // password is kept encoded with ThreeDes.getDes in loginEaseMob and decoded here.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
            pass = ThreeDes.getUnDes(pass);
            et_user_name.setText(name);
            et_pass.setText(pass);
        }
        // ShareSDK is set up here because the QQ and Sina Weibo taps later call
        // ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
    }

    /**
     * Trims both inputs. An empty name or password shows a toast and sends no request, so the
     * progress dialog is never left open.
     */
    protected void login() {
        final String user_name = et_user_name.getText().toString().trim();
        final String user_pass = et_pass.getText().toString().trim();
        if (TextUtils.isEmpty(user_name)) {
            CommomUtil.toastShort(LoginActivity.this, "账号不能为空");
        } else if (TextUtils.isEmpty(user_pass)) {
            CommomUtil.toastShort(LoginActivity.this, "密码不能为空");
        } else {
            progressDialog.show();
            login(user_name, user_pass);
        }
    }

    /**
     * This overload does not show the dialog itself, so each caller shows it first.
     */
    private void login(final String user_name, final String user_pass) {
        meRequest.login(this, user_name, user_pass, new IRequestCallBack() {
            @Override
            public void onRequestFailed(String requestKey, Object data) {
                progressDialog.dismiss();
                CommomUtil.toastShort(LoginActivity.this, "登陆失败");
            }

            @Override
            public void OnRequestSucced(String requestKey, Object data) {
                progressDialog.dismiss();
                // is_login is reset to false on every reply that reaches this point, before
                // parsing. Only loginEaseMob sets it back to true.
                ShareUtil.saveBoolean(LoginActivity.this, false, "is_login");
                JSONObject jsonObject = (JSONObject) data;
                if (jsonObject != null) {
                    String status = jsonObject.optString("status");
                    JSONObject result = jsonObject.optJSONObject("results");
                    if ("ok".equalsIgnoreCase(status)
                            && result != null) {
                        Gson gson = new Gson();
                        UserInfo info = gson.fromJson(result.toString(), UserInfo.class);
                        // The cover value is saved under a key that includes the user id, so
                        // several accounts do not overwrite each other.
                        ShareUtil.saveString(LoginActivity.this, info.getCover(), "cover" + info.getId());
                        // A failure in the chat login setup is only printed. Caching the reply and
                        // the analytics event still run afterwards.
                        try {
                            loginEaseMob(info, user_name, user_pass);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Caches the raw login reply, keyed by URL.login plus the typed user name.
                        DBUtil.insertOrUpdate(LoginActivity.this, URL.login + user_name, jsonObject.toString());
                        MobclickAgent.onEvent(LoginActivity.this, "login");
                    } else {
                        CommomUtil.toastShort(LoginActivity.this, "登陆失败");
                    }
                } else {
                    CommomUtil.toastShort(LoginActivity.this, "登陆失败");
                }
            }
        });
    }

    /**
     * If the chat connection is already up, the chat login is skipped and the state is saved at
     * once. Otherwise the chat login runs and the same state is saved in onSuccess. Both branches
     * store the typed password, not the chat one, clear the cached city and its id, and set the
     * flag that asks for a location refresh.
     */
    protected void loginEaseMob(final UserInfo info, final String user_name, final String userPass) {

        if (EMChatManager.getInstance().isConnected()) {
            ShareUtil.saveBoolean(LoginActivity.this, true, "is_login");
            ShareUtil.saveString(LoginActivity.this, user_name, "user_name");
            ShareUtil.saveString(LoginActivity.this, ThreeDes.getDes(userPass), "user_pass");
            MankaApplocation.getInstance().setUserInfo(info);
            L.e("登录环信成功");
            ShareUtil.saveString(this, "", "cache_city");
            ShareUtil.saveString(this, "", "cache_city_id");
            ShareUtil.saveBoolean(this, true, "cache_need_refresh_location");

            finish();
        } else {
            progressDialog.show();
            EMChatManager.getInstance().login(info.getChat_username(), "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The EMCallBack results are moved onto the UI thread before the dialog,
                    // toasts or finish are touched.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommomUtil.toastShort(LoginActivity.this, "登陆成功");
                            ShareUtil.saveBoolean(LoginActivity.this, true, "is_login");
                            ShareUtil.saveString(LoginActivity.this, user_name, "user_name");
                            ShareUtil.saveString(LoginActivity.this, ThreeDes.getDes(userPass), "user_pass");
                            MankaApplocation.getInstance().setUserInfo(info);
                            progressDialog.cancel();

                            ShareUtil.saveString(LoginActivity.this, "", "cache_city");
                            ShareUtil.saveString(LoginActivity.this, "", "cache_city_id");
                            ShareUtil.saveBoolean(LoginActivity.this, true, "cache_need_refresh_location");
                            LoginActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.cancel();
                            CommomUtil.toastShort(LoginActivity.this, "登陆失败");
                        }
                    });
                }
            });
        }

    }

    /**
     * Example: a panel 1080 wide gives scale 1.5. The password rect is 530×73 at (70, 287), so it
     * becomes 795 wide and 109 tall, with topMargin 430, leftMargin 105 and rightMargin
     * (720−600)×1.5 = 180. The casts assume both fields sit in a FrameLayout.
     */
    protected void initPanel() {
        int ivW = iv_panel.getWidth();
        int ivH = iv_panel.getHeight();
        scale = ivW / origin_width;
        FrameLayout.LayoutParams pass_layoutParams = (FrameLayout.LayoutParams) et_pass.getLayoutParams();

        pass_layoutParams.height = (int) (rect_user_pass.height() * scale);
        pass_layoutParams.width = (int) (rect_user_pass.width() * scale);
        pass_layoutParams.topMargin = (int) (rect_user_pass.top * scale);
        pass_layoutParams.leftMargin = (int) (rect_user_pass.left * scale);
        pass_layoutParams.rightMargin = (int) ((origin_width - rect_user_pass.right) * scale);
        et_pass.setLayoutParams(pass_layoutParams);

        FrameLayout.LayoutParams username_LayoutParams = (FrameLayout.LayoutParams) et_user_name.getLayoutParams();

        username_LayoutParams.height = (int) (rect_user_name.height() * scale);
        username_LayoutParams.width = (int) (rect_user_name.width() * scale);
        username_LayoutParams.topMargin = (int) (rect_user_name.top * scale);
        username_LayoutParams.leftMargin = (int) (rect_user_name.left * scale);
        username_LayoutParams.rightMargin = (int) ((origin_width - rect_user_name.right) * scale);
        et_user_name.setLayoutParams(username_LayoutParams);

        detector = new GestureDetector(new MyListener());
        iv_panel.setFocusable(true);
        iv_panel.setFocusableInTouchMode(true);
        // Returning true consumes every event, so the detector sees the full down/up sequence it
        // needs for onSingleTapUp.
        iv_panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detector.onTouchEvent(event);
                return true;
            }
        });

        // Pressing the IME "done" action on the password field runs the same checked login as a
        // tap on the panel's login button.
        et_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Tap positions are divided by scale to get back to source pixels. For example, at scale 1.5 a
     * tap at (180, 660) maps to (120, 440), which lies inside rect_login_btn. Rect.contains
     * includes the left and top edges but not the right and bottom ones. The first matching rect
     * wins, and rect_forget only logs.
     */
    class MyListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("panel_tap", e.getX() + "," + e.getY());
            float x = e.getX() / scale;
            float y = e.getY() / scale;
            if (rect_login_btn.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_login_btn");
                login();
            } else if (rect_login_btn.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_login_btn");
            } else if (rect_forget.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_forget");
            } else if (rect_qq.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_qq");
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                tryThirdAuth(platform);
            } else if (rect_register.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_register");
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            } else if (rect_sina.contains((int) x, (int) y)) {
                Log.e("panel_tap", "rect_sina");
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                tryThirdAuth(platform);
            } else {
                // A tap outside every region returns false, so the gesture is reported as not
                // handled.
                return false;
            }
            return true;
        }
    }

    /**
     * A null platform is logged and the method stops. A platform that is already authorized and
     * has a stored user id skips the authorization screen. Everything else goes to auth, which
     * comes back through onComplete.
     */
    public void tryThirdAuth(Platform platform) {
        if (platform == null) {
            L.d("platform 为空");
            return;
        }
        if (platform.isValid()) {
            String userid = platform.getDb().getUserId();
            if (!TextUtils.isEmpty(userid)) {
                PlatformDb db = platform.getDb();
                tryThirdLogin(db);
                return;
            }
        }
        auth(platform);
    }


    /**
     * Maps PlatformDb fields onto the thirdRegister arguments. The about and birthday arguments
     * are passed as empty strings.
     */
    private void tryThirdLogin(PlatformDb db) {
        tryThirdLogin(db.getUserId()//第三方用户唯一标识
                , (QQ.NAME.equals(db.getPlatformNname())) ? "24" : "1",//第三方登录类型
                db.getUserName(), db.getUserIcon(), "", db.getUserGender(), "");
    }

    /**
     * The callback closes the dialog first. If the reply has status "ok" and a results object, the
     * dialog is shown again before the returned username and password go to the account login,
     * because that overload does not show it. Any other reply only shows a toast.
     */
    private void tryThirdLogin(final String userId, String type, String name, String icon, String about, String sex, String birthday) {
        L.d("tryThirdLogin");
        progressDialog.show();
        meRequest.thirdRegister(this, userId, type, name, icon, "", sex, "",
                new IRequestCallBack() {
                    @Override
                    public void onRequestFailed(String requestKey, Object data) {
                        progressDialog.cancel();
                        CommomUtil.toastLong(LoginActivity.this, "登陆失败");


                    }

                    @Override
                    public void OnRequestSucced(String requestKey, Object data) {
                        progressDialog.cancel();
                        JSONObject jsonObject = (JSONObject) data;
                        if (jsonObject != null && "ok".equals(jsonObject.optString("status"))) {
                            JSONObject results = jsonObject.optJSONObject("results");
                            if (results != null) {
                                String userName = results.optString("username");
                                String password = results.optString("password");
                                //登陆服务器
                                progressDialog.show();
                                login(userName, password);
                                return;
                            }
                        }
                        CommomUtil.toastLong(LoginActivity.this, "登陆失败");
                    }
                });
    }

    /**
     * Registers this activity as the listener and asks for the user's profile. The result arrives
     * through onComplete, onError or onCancel.
     */
    private void auth(Platform plat) {
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        L.d("取消授权");
    }

    /**
     * The follow-up is posted with runOnUiThread, because tryThirdLogin shows a dialog and the
     * failure branch shows a toast.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        L.d("onComplete" + hashMap.toString());
        final PlatformDb db = platform.getDb();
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

                    CommomUtil.toastLong(LoginActivity.this, "获取用户资料失败");

                }
            });


        }

    }

    /**
     * Only logs. No dialog is open on the authorization path, so nothing needs to be dismissed.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        L.d("onError");
    }

}
