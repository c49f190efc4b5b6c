/*
 * Confirms a phone number with an SMS code and saves it for the user. The send button checks the
 * input and calls sendCode, whose 200 response starts a 30-step countdown run by countTask on the
 * handler, and sends are ignored while the countdown is running. The verify button calls
 * verifyCode with the typed code and the phone captured at send time; on 200 it chains to
 * setPhone, which saves the number under the "user_id" extra, and onVerifyed copies the number
 * into the cached user info and finishes. Every failed or non-200 response cancels the progress
 * dialog and shows a toast.
 */
package me.brilenia.yaca.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.ui.BaseActivity;

import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity {
	/**
	 * Number of one-second countdown ticks after a code is sent.
	 */
	private static final int COUNT_TIME = 30;
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.btn_send_code)
	TextView btn_send_code;
	@ViewInject(R.id.et_code)
	EditText et_code;
	@ViewInject(R.id.btn_verify_code)
	TextView btn_verify_code;
	private MeRequest meRequest;
	/**
	 * Captured each time send is clicked outside a countdown; verifyCode and setPhone use this
	 * value, not the current field text.
	 */
	String phone;
	/**
	 * -1 before any send, positive while counting down, 0 once the countdown ends; sending is
	 * allowed only when it is not positive.
	 */
	private int count= -1;
	/**
	 * Created during construction on the main thread, so countTask's ticks run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Overwritten in initChild with the "user_id" extra.
	 */
	private String user_id = "";

	@Override
	public void OnRequestSucced(String requestKey, Object data) {

	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		meRequest = new MeRequest();
		user_id = getIntent().getStringExtra("user_id");
	}

	@Override
	protected String getPageTitle() {
		return "验证手机号码";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_verify_phone;
	}

	@Override
	protected void initListener() {
		btn_send_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > 0) {
					return;
				}
				phone = et_phone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					CommomUtil.toastShort(VerifyPhoneActivity.this, "手机号码不能为空");
				} else if (11 != phone.length()) {
					CommomUtil.toastShort(VerifyPhoneActivity.this, "手机号码格式不正确");
				} else {
					sendCode();
				}
			}
		});
		
		btn_verify_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = et_code.getText().toString().trim();
				if(TextUtils.isEmpty(code)) {
					CommomUtil.toastShort(VerifyPhoneActivity.this, "验证码不能为空");
				}else {
					verifyCode(code);
				}
			}
		});
	}
	
	protected void verifyCode(String code) {
		progressDialog.show();
		meRequest.verifyPhone(this, phone, code, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
				CommomUtil.toastShort(VerifyPhoneActivity.this, "验证码错误");
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				if(data!=null) {
					JSONObject json = (JSONObject) data;
					Bundle bundle = ResponseParser.checkStatus(json);
					if(bundle.getInt("status")==200) {
						setPhone();
						return;
					}
				}
				// Null data and non-200 statuses both go to the same failure handler as a network
				// error.
				onRequestFailed(requestKey, data);
			}
		});
	} 
	
	protected void setPhone() {
		progressDialog.show();
		meRequest.setPhone(this, user_id, phone, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
				// Shows the same wrong-code toast as verifyCode, even though this call saves the
				// number.
				CommomUtil.toastShort(VerifyPhoneActivity.this, "验证码错误");
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				if(data!=null) {
					JSONObject json = (JSONObject) data;
					Bundle bundle = ResponseParser.checkStatus(json);
					if(bundle.getInt("status")==200) {
						progressDialog.cancel();
						CommomUtil.toastShort(VerifyPhoneActivity.this, "验证成功");
						onVerifyed();
						return;
					}
				}
				onRequestFailed(requestKey, data);
			}
		});
		
	}

	protected void onVerifyed() {
		try {
			// If the cached user info is null, the exception is caught and the activity still
			// finishes.
			MankaApplocation.getInstance().getUserInfo().setPhone(phone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	protected void sendCode() {
		progressDialog.show();
		meRequest.sendVerifyCode(this, phone, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
				CommomUtil.toastShort(VerifyPhoneActivity.this, "发送手机验证码失败");
			}

			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				if(data!=null) {
					JSONObject json = (JSONObject) data;
					Bundle bundle = ResponseParser.checkStatus(json);
					if(bundle.getInt("status")==200) {
						CommomUtil.toastShort(VerifyPhoneActivity.this, "发送验证码成功");
						// Trace: count 30, the first run shows "29", and each later run one second
						// apart shows one less, down to "0"; the run after that finds 0 and
						// restores the yellow background, and send is accepted again as soon as
						// count reaches 0.
						count = COUNT_TIME;
						handler.post(countTask);
						return;
					}
				}
				onRequestFailed(requestKey, data);
			}
		});
	}
	
	private Runnable countTask = new Runnable() {
		@Override
		public void run() {
			if(count>0) {
				count--;
				btn_send_code.setBackgroundResource(R.drawable.shap_gray);
				btn_send_code.setText(count+"");
				// The task re-posts itself only while count was positive, so it stops after the
				// tick that restores the background.
				handler.postDelayed(countTask, 1000);
			} else {
				btn_send_code.setBackgroundResource(R.drawable.btn_yellow_blue);
			}
		}
	};

	@Override
	protected void initUI() {
		
	}
}
