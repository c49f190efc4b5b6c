/*
 * Shows a single zoomable photo, loaded from a local file when a path extra is given and otherwise
 * from the url extra. Tapping the photo closes the screen. With isDelete set, a delete button also
 * appears, and pressing it returns RESULT_OK with no data.
 */
package me.brilenia.yaca.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import me.brilenia.yaca.R;
import me.brilenia.yaca.http.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class BigPhotoActivity extends Activity implements PhotoViewAttacher.OnViewTapListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.competition_big_photo);
		String url = getIntent().getStringExtra("url");
		String path = getIntent().getStringExtra("path");
		boolean isDelete = getIntent().getBooleanExtra("isDelete", false);
		// A non-empty path takes priority, so the url extra is only read, and must then be
		// present, when no path is given.
		if (TextUtils.isEmpty(path)) {
			PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
			// Only the first-matched "/200/" segment pattern is rewritten, and every occurrence is
			// replaced: ".../200/a.jpg" is requested as ".../1000/a.jpg" after URL.fixImgUrl.
			if (url.contains("/200/")) {
				ImageLoader.getInstance().displayImage(URL.fixImgUrl(url.replace("/200/", "/1000/")), photoView);
			} else {
				ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), photoView);
			}
			photoView.setOnViewTapListener(this);
		} else {
			PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
			photoView.setImageURI(Uri.fromFile(new File(path)));
			photoView.setOnViewTapListener(this);
		}
		if(isDelete){
			findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The result carries no data, so the caller must already know which photo this
					// screen was opened for.
					setResult(Activity.RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("bigPhoto");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("bigPhoto");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		finish();
	}
}
