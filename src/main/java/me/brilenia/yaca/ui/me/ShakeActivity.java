/*
 * Lets the signed-in user shake the phone to start a user search and opens the result list when
 * users come back. A shake stops further shake detection, shows the spinner, plays a preloaded
 * sound and, one second later, sends a search request with the user's id. A 200 response with
 * results starts ShakeResultActivity with the list in the "data" extra; every other outcome shows
 * a toast and calls resumeProgress to re-arm detection and restore the idle label. The pending
 * Runnable is kept in search, so that onPause can cancel it, while onResume re-arms detection.
 */
package me.brilenia.yaca.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.Serializable;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.util.ShakeListener;
import me.brilenia.yaca.util.ShakeListener.OnShakeListener;

import org.json.JSONObject;

public class ShakeActivity extends Activity {
	
	/**
	 * Filled by ViewUtils.inject in onCreate, so it stays null when no user is signed in.
	 */
	@ViewInject(R.id.progress)
	ProgressBar progress;
	
	@ViewInject(R.id.tx_tag)
	TextView tx_tag;
	private ShakeListener shakeListener;
	private MediaPlayer mediaPlayer;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_shake);
		findViewById(R.id.layout_base_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The back button is wired before this check, so it still works when no user is signed in.
		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if(userInfo==null){
			return;
		}
		userId = userInfo.getId();
		// Injection runs only after the user check, so without a user progress, tx_tag,
		// shakeListener and mediaPlayer all stay null, and the lifecycle methods test them for
		// null.
		ViewUtils.inject(this);
		
		mediaPlayer = new MediaPlayer();
		// Rewinding on completion lets the next shake replay the sound from the start.
		mediaPlayer.setOnCompletionListener(beepListener);
		// May set mediaPlayer to null on IOException, which is why playback below is guarded.
		prepareAudioFile(R.raw.rolling);
		
		shakeListener = new ShakeListener(this);
		listener = new OnShakeListener() {
			
			@Override
			public void onShake() {
				// Detection is stopped so that further shakes during the delay and the request
				// cannot post more searches; resumeProgress starts it again.
				shakeListener.stop();
				progress.setVisibility(View.VISIBLE);
				tx_tag.setText("正在为您搜寻基友");
				if(mediaPlayer!=null){
					mediaPlayer.start();
				}
				// The search runs 1000 ms after the shake, posted through the progress view onto
				// the UI thread; onPause takes it back if the screen is left before then.
				progress.postDelayed(search = new Runnable() {
					@Override
					public void run() {
						new FriendRequest().search_user_by_tag(ShakeActivity.this, userId, new IRequestCallBack() {
							
							@Override
							public void onRequestFailed(String requestKey, Object data) {
								resumeProgress();
								CommomUtil.toastLong(ShakeActivity.this, R.string.tip_load_failed);
							}
							
							@Override
							public void OnRequestSucced(String requestKey, Object data) {
								// The parsed bundle is read for the keys "status", "results" and
								// "message".
								Bundle bundle = ResponseParser.paresUserDetailList((JSONObject) data);
								if(200==bundle.getInt("status")) {
									Serializable list = bundle.getSerializable("results");
									if(list!=null) {
										Intent intent = new Intent(ShakeActivity.this, ShakeResultActivity.class);
										intent.putExtra("data", list);
										// Detection is not restarted on this path; this activity's
										// onResume restarts it when the user returns.
										startActivity(intent);
									}else {
										CommomUtil.toastLong(ShakeActivity.this, R.string.tip_load_failed);
										resumeProgress();
									}
								} else {
									CommomUtil.toastLong(ShakeActivity.this, bundle.getString("message"));
									resumeProgress();
								}
							}
						});
					}
				}, 1000);
			}
		};
		shakeListener.setOnShakeListener(listener);
		shakeListener.start();
	}
	
	OnShakeListener listener;
	private Runnable search;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display as well as on return, so the idle label and the hidden spinner are
		// set each time the screen is shown.
		resumeProgress();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(progress!=null) {
			progress.setVisibility(View.GONE);
			// Removes only a search that has not run yet; a request already sent still delivers
			// its callback later.
			progress.removeCallbacks(search);
		}
		if(shakeListener!=null) {
			shakeListener.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null) {
			mediaPlayer.release();
		}
	}
	
	// 加载声音文件
	private void prepareAudioFile(int rawFile) {
		try {
			AssetFileDescriptor beepRawFile = this.getResources().openRawResourceFd(rawFile);
			mediaPlayer.setDataSource(beepRawFile.getFileDescriptor(),
					beepRawFile.getStartOffset(), beepRawFile.getLength());
			beepRawFile.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
			mediaPlayer = null;
		}
	}
	
	// 声音播放完毕监听动作
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
	
	/**
	 * tx_tag is guarded by the progress check because both are injected together and so are null
	 * together.
	 */
	private void resumeProgress(){
		if(shakeListener!=null){
			shakeListener.start();
		}
		if(progress!=null){
			progress.setVisibility(View.GONE);
			tx_tag.setText("摇一摇，找基友");
		}
	}
}
