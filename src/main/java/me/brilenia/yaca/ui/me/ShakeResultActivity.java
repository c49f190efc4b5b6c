/*
 * Shows the users found by a shake search in a list and plays a success sound when opened. It
 * fills BaseActivity's hooks: getContentRes gives the layout, getPageTitle the title, and
 * initListener does all the work, while the request callbacks, initChild and initUI are empty. The
 * list comes from the serializable "data" extra put by ShakeActivity and is passed with the
 * current user id to FindFriendAdapter. With no signed-in user the activity finishes without
 * building the list or creating a player.
 */
package me.brilenia.yaca.ui.me;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.List;

import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.FindFriendAdapter;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;

public class ShakeResultActivity extends BaseActivity{
	
	@ViewInject(R.id.list)
	ListView list;
	
	private FindFriendAdapter findFriendAdapter;
	private String userId;
	private MediaPlayer mediaPlayer;
	
	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		
	}
	
	@Override
	protected String getPageTitle() {
		return "基友列表";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_me_shake_result;
	}

	@Override
	protected void initListener() {
		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if(userInfo==null) {
			finish();
		} else {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(beepListener);
			// Can set mediaPlayer to null when the sound fails to load, hence the check before
			// start.
			prepareAudioFile(R.raw.roll_success);
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
			
			userId = userInfo.getId();
			// Unchecked cast: the extra is the "results" value ShakeActivity received from
			// ResponseParser.paresUserDetailList, read here as a List of UserDetail.
			@SuppressWarnings("unchecked")
			List<UserDetail> results = (List<UserDetail>) getIntent().getSerializableExtra("data");
			findFriendAdapter = new FindFriendAdapter(this, results,userId);
			list.setAdapter(findFriendAdapter);
		}
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is null when no user was signed in or the sound failed to load.
		if (mediaPlayer != null) {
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
}
