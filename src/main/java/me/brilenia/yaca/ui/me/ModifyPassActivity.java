/*
 * Lets the signed-in user change their password through three fields laid over a background image;
 * initPanel scales their positions from a 720-pixel-wide design. Submit checks the input locally
 * and sends the old and new passwords with MeRequest.modify_PASS. It then shows the server's
 * message, and on status 200 stores the new password through ShareUtil in its ThreeDes.getDes form
 * before closing. The activity's own request callbacks stay empty because the change request
 * passes its own anonymous callback.
 */
package me.brilenia.yaca.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.view.annotation.ViewInject;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.util.ThreeDes;

import org.json.JSONObject;

public class ModifyPassActivity extends BaseActivity {
    @ViewInject(R.id.iv_demo)
    ImageView iv_demo;

    @ViewInject(R.id.et_old_pass)
    EditText et_old_pass;

    @ViewInject(R.id.et_new_pass)
    EditText et_new_pass;

    @ViewInject(R.id.et_comfirm)
    EditText et_comfirm;

    @ViewInject(R.id.btn_submit)
    View btn_submit;

    /**
     * Set from UserInfo in initChild; it stays empty only when the screen closes for lack of a
     * user.
     */
    private String userId = "";

    @Override
    public void OnRequestSucced(String requestKey, Object data) {

    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {

    }

    @Override
    protected String getPageTitle() {
        return "修改密码";
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
        if (userInfo == null) {
            finish();
        } else {
            userId = userInfo.getId();
            // Posted to the view's queue so it runs after layout has given iv_demo a width. Called
            // directly, getWidth would usually still return 0 and every size would scale to 0.
            iv_demo.post(new Runnable() {
                @Override
                public void run() {
                    initPanel();
                }
            });
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String old = et_old_pass.getText().toString().trim();
                    String new_Pass = et_new_pass.getText().toString().trim();
                    // The confirm value, not new_Pass, is what gets sent and stored; the two are
                    // equal once the checks below pass. It is final so the callback can capture
                    // it.
                    final String comfirm = et_comfirm.getText().toString().trim();
                    // Checks run in order and stop at the first problem: empty old password, empty
                    // new password, then mismatch. An empty confirm field fails the mismatch check
                    // because the new password is already non-empty. Input is trimmed first, so
                    // entries of only spaces count as empty.
                    if (TextUtils.isEmpty(old))
                        CommomUtil.toastShort(ModifyPassActivity.this, "旧密码不能为空");
                    else if (TextUtils.isEmpty(new_Pass))
                        CommomUtil.toastShort(ModifyPassActivity.this, "新密码不能为空");
                    else if (!new_Pass.equals(comfirm))
                        CommomUtil.toastShort(ModifyPassActivity.this, "请输入两次相同的新密码");
                    else {
                        // Arguments are passed as user id, new password, old password.
                        new MeRequest().modify_PASS(ModifyPassActivity.this, userId, comfirm, old, new IRequestCallBack() {
                            @Override
                            public void onRequestFailed(String requestKey, Object data) {
                                CommomUtil.toastShort(ModifyPassActivity.this, "修改密码失败");
                            }

                            @Override
                            public void OnRequestSucced(String requestKey, Object data) {
                                JSONObject jsonObject = (JSONObject) data;
                                // A null response shows no message and keeps the form open.
                                if (jsonObject != null) {
                                    Bundle bundle = ResponseParser.checkStatus(jsonObject);
                                    CommomUtil.toastShort(ModifyPassActivity.this, bundle.getString("message", ""));
                                    // A missing status reads as 500, so only an explicit 200 saves
                                    // the password and closes the screen. Otherwise the server's
                                    // message is shown and the form stays as filled in.
                                    if (200 == bundle.getInt("status", 500)) {
                                        ShareUtil.saveString(ModifyPassActivity.this, ThreeDes.getDes(comfirm), "user_pass");
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void initPanel() {
        // rate maps 720-wide design pixels to real pixels. For a 1080-pixel-wide iv_demo, rate is
        // 1.5, so each field is 90 high and 787 wide (525 × 1.5 = 787.5, truncated), and the
        // old-password field sits 195 from the top.
        int wid = iv_demo.getWidth();
        float rate = wid / 720.0f;// 缩放比例
        int et_height = (int) (60 * rate);// 修改密码里 输入框 高度
        int et_wid = (int) (525 * rate);// 修改密码里 输入框 宽度

        // The cast only works while these views sit directly in a FrameLayout; any other parent
        // type makes it throw ClassCastException.
        FrameLayout.LayoutParams param_old = (FrameLayout.LayoutParams) et_old_pass
                .getLayoutParams();
        param_old.height = et_height;
        param_old.width = et_wid;
        param_old.topMargin = (int) (130 * rate);
        param_old.leftMargin = (int) (75 * rate);
        param_old.rightMargin = (int) (120 * rate);
        et_old_pass.setLayoutParams(param_old);

        FrameLayout.LayoutParams param_new = (FrameLayout.LayoutParams) et_new_pass
                .getLayoutParams();
        param_new.height = et_height;
        param_new.width = et_wid;
        // The fields step down by 110 design pixels (130, 240, 350) and share the same left margin
        // of 75, so they stay aligned at any width.
        param_new.topMargin = (int) (240 * rate);
        param_new.leftMargin = (int) (75 * rate);
        param_new.rightMargin = (int) (120 * rate);
        et_new_pass.setLayoutParams(param_new);

        FrameLayout.LayoutParams param_comfirm = (FrameLayout.LayoutParams) et_comfirm
                .getLayoutParams();
        param_comfirm.height = et_height;
        param_comfirm.width = et_wid;
        param_comfirm.topMargin = (int) (350 * rate);
        param_comfirm.leftMargin = (int) (75 * rate);
        param_comfirm.rightMargin = (int) (120 * rate);
        et_comfirm.setLayoutParams(param_comfirm);

        FrameLayout.LayoutParams param_submit = (FrameLayout.LayoutParams) btn_submit
                .getLayoutParams();
        // The button measures 140 by 70 design pixels and sits 450 down and 540 from the left,
        // below the last field and toward the right edge.
        param_submit.height = (int) (70 * rate);
        param_submit.width = (int) (140 * rate);
        param_submit.topMargin = (int) (450 * rate);
        param_submit.leftMargin = (int) (540 * rate);
        param_submit.rightMargin = (int) (40 * rate);
        btn_submit.setLayoutParams(param_submit);
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_modify_pass;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }

}
