/*
 * Lets the user write text, attach up to nine photos from the gallery or camera, and publish the
 * result as a moment. Each chosen image is scaled, JPEG-compressed, Base64-encoded and posted on
 * its own as soon as it is picked. On success the server URL and local path go into the photo
 * grid, just ahead of its trailing add button. On send, the URLs of the grid photos are joined
 * with commas and passed to MomentRequest with the text. The reply comes back through
 * OnRequestSucced. cameraFile is shared state: the pick or capture step sets it, upload reads it,
 * and a successful upload clears it.
 */
package me.brilenia.yaca.ui.momment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.utils.FileUtils;
import me.brilenia.utils.L;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.AbstracAdapter;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.util.Global;
import me.brilenia.yaca.util.ISelectDialogCallBack;
import me.brilenia.yaca.util.Util;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加说说
 */
public class MommentAddActivity extends BaseActivity {

	@ViewInject(R.id.et_content)
	EditText et_content;
	@ViewInject(R.id.btn_send)
	View btn_send;
	@ViewInject(R.id.grid_photo)
	GridView grid_photo;

	private AsyncHttpClient asyncClient;
	private GridAdapter gridAdapter;

	public static final int REQUEST_CODE_CAMERA = 18;

	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int CAPTURE_PIC = 20;

	private List<ISelectDialogBean> photo = new ArrayList<>();
	private File cameraFile = null;

	/**
	 * Handles the publish reply. The server message is always shown, and the screen closes with
	 * RESULT_OK only when the parsed status is 200.
	 */
	@Override
	public void OnRequestSucced(String requestKey, Object data) {

		progressDialog.cancel();
		JSONObject jsonObject = (JSONObject) data;

		Bundle bundle = ResponseParser.checkStatus(jsonObject);
		CommomUtil.toastShort(this, bundle.getString("message"));
		if (200 == bundle.getInt("status")) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		progressDialog.cancel();
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		asyncClient = new AsyncHttpClient();

		// The two labels here are matched by text in onAddPhotoClicked, so changing one label
		// without the other sends every choice to the gallery.
		photo.add(new ISelectDialogBean() {
			@Override
			public String getMainInfo() {
				return "相册";
			}
		});
		photo.add(new ISelectDialogBean() {
			@Override
			public String getMainInfo() {
				return "拍照";
			}
		});
		
		if(Global.app_type_face != null){
			et_content.setTypeface(Global.app_type_face);
		}

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSend();
			}
		});

		// The adapter's constructor adds the add-button item to this new list, so the grid starts
		// with one cell.
		grid_photo.setAdapter(gridAdapter = new GridAdapter(this,
				new ArrayList<MommentAddActivity.UploadBean>()));

	}

	/**
	 * Empty text blocks sending; photos are optional.
	 */
	protected void onSend() {
		String content = et_content.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			progressDialog.show();

			String imgs = "";
			int size = gridAdapter.getCount();
			for (int i = 0; i < size; i++) {
				UploadBean bean = gridAdapter.getItem(i);
				if (bean.isAddIcon) {
					continue;
				}
				// The add button is always the last item, so photos fill indexes from 0 and only
				// the first one gets no comma; two photos with URLs a and b give "a,b".
				if (i > 0) {
					imgs += ",";
				}
				imgs += bean.url;
			}

			new MomentRequest().publishMoment(this, MankaApplocation
					.getInstance().getUserInfo().getId(), content, imgs, this);
		} else {
			CommomUtil.toastShort(this, "不能为空");
		}
	}

	@Override
	protected String getPageTitle() {
		return "添加照片";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_momment_add;
	}

	@Override
	protected void initListener() {
		grid_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept so the delete result from the photo viewer (request 3309) knows which cell
				// to remove.
				clickedPos = position;
				UploadBean bean = gridAdapter.getItem(position);
				if (bean.isAddIcon) {
					onAddPhotoClicked();
				} else {
					Intent intent = new Intent(MommentAddActivity.this,
							BigPhotoActivity.class);
					intent.putExtra("path", bean.path);
					// Opens the viewer with deletion allowed; a RESULT_OK answer is taken to mean
					// the user deleted the photo.
					intent.putExtra("isDelete", true);
					startActivityForResult(intent, 3309);
				}
			}
		});

	}

	/**
	 * 拍照或选择照片
	 */
	private void onAddPhotoClicked() {

		// Runs before either source is offered, so the camera path is checked here and again in
		// selectPicFromCamera.
		if (!FileUtils.sdCardCanUse()) {
			Toast.makeText(getApplicationContext(),
					"SD卡不存在，无法修改头像", Toast.LENGTH_SHORT).show();
			return;
		}

		Util.setlectDialog(this, photo, "选择来源", new ISelectDialogCallBack() {

			@Override
			public void onSelected(ISelectDialogBean selectDialogBean) {
				if ("拍照".equals(selectDialogBean.getMainInfo())) {
					selectPicFromCamera();
				} else {
					selectPicFromLocal();
				}
			}
		});
	}

	@Override
	protected void initUI() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The capture intent does not return a path; the file chosen in selectPicFromCamera is
		// uploaded as it stands.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
			if (cameraFile != null) {
				upload();
			}

		} else if (requestCode == REQUEST_CODE_LOCAL && resultCode == Activity.RESULT_OK) {
			if (data != null && data.getData() != null) {

				Uri uri = data.getData();
				try {

					String[] proj = { MediaStore.MediaColumns.DATA };

					// Turns the content URI into a file path through the DATA column, so upload
					// can read it like a camera file.
					Cursor cursor = managedQuery(uri, proj, null, null, null);

					// 获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();

					// 最后根据索引值获取图片路径
					String path = cursor.getString(column_index);
					// Reuses cameraFile for gallery picks, so upload and its success handler need
					// no separate path.
					cameraFile = new File(path);
					upload();
				} catch (Exception e) {// 无游标、无此列或路径为空
					e.printStackTrace();
					CommomUtil.toastShort(this, "选择失败");
				}
			} else {
				CommomUtil.toastShort(this, "选择失败");
			}
		} else if (3309 == requestCode && resultCode == Activity.RESULT_OK) {
			// Removes the cell at the position recorded when the grid was last tapped.
			if (clickedPos >= 0) {
				gridAdapter.removePhoto(clickedPos);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Scales, encodes and posts cameraFile, and shows progress in a cancellable dialog. On success
	 * a grid item is added; on failure or parse error only a toast is shown.
	 */
	private void upload() {
		try {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode reads only the dimensions, so a large photo is never fully loaded
			// just to measure it.
			opts.inJustDecodeBounds = true;
			Bitmap demo = BitmapFactory
					.decodeFile(cameraFile.getAbsolutePath(), opts);
			if (opts.outWidth > 720) {
				// The division is done on ints before rounding: a width of 1600 gives 1600 / 720 =
				// 2, so it is decoded at half size, and widths up to 1439 give 1.
				opts.inSampleSize = Math.round(opts.outWidth / 720);
			}
			opts.inJustDecodeBounds = false;
			demo = BitmapFactory.decodeFile(cameraFile.getAbsolutePath(), opts);
			// 把图片转换成字节
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			demo.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
			byte[] datas = Base64.encode(arrayOutputStream.toByteArray(),
					Base64.DEFAULT);
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("开始上传图片...");
			dialog.show();
			Map<String, String> params = new HashMap<>();
			params.put("data_base64", new String(datas));
			params.put("user_id", MankaApplocation.getInstance().getUserInfo()
					.getId());
			// The millisecond time gives each upload a distinct file name.
			params.put("filename", System.currentTimeMillis() + ".jpg");
			params.put("type", "1");
			RequestParams requestParams = new RequestParams(params);
			final RequestHandle handle = asyncClient.post(URL.upload,
					requestParams, new AsyncHttpResponseHandler() {

						@Override
						public void onProgress(int bytesWritten, int totalSize) {

							if (dialog.isShowing()) {
								// 512 of 2048 bytes written shows as "25%".
								dialog.setMessage(bytesWritten * 100 / totalSize
										+ "%");
							}
						}

						@Override
						public void onCancel() {
							super.onCancel();
							CommomUtil.toastShort(MommentAddActivity.this, "取消上传");

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

							if (dialog.isShowing()) {
								dialog.setOnCancelListener(null);
								dialog.cancel();
							}

							try {
								String result = new String(responseBody);
								JSONObject jsonObject = new JSONObject(result);
								Bundle bundle = ResponseParser
										.pareseUpload(jsonObject);
								CommomUtil.toastLong(MommentAddActivity.this,
										bundle.getString("message"));
								if (200 == bundle
										.getInt("status")) {
									String url = bundle.getString("results");

									UploadBean bean = new UploadBean();
									bean.path = cameraFile.getAbsolutePath();
									bean.url = url;
									bean.isAddIcon = false;

									// The photo goes in just before the add button, and cameraFile
									// is then cleared so a stale path is not reused.
									gridAdapter.addAtFirst(bean);

									cameraFile = null;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparseable body is handled the same way as a network
								// failure: the dialog is closed and a failure toast is shown.
								onFailure(statusCode, headers, responseBody,
										null);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (dialog.isShowing()) {
								dialog.setOnCancelListener(null);
								dialog.cancel();
							}
							CommomUtil.toastShort(MommentAddActivity.this,
									"上传失败");
						}
					});
			// The listener is set after post returns because it needs the handle; the success and
			// failure handlers remove it before closing the dialog, so an ordinary close does not
			// count as a cancel.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					handle.cancel(true);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			CommomUtil.toastShort(this, "上传失败");
			L.e("图片字节转换失败");
		}
	}

	// 选择本地
	public void selectPicFromLocal() {

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, REQUEST_CODE_LOCAL);

	}

	// 选择相机
	public void selectPicFromCamera() {
		if (!FileUtils.sdCardCanUse()) {
			Toast.makeText(getApplicationContext(),
					"SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// Takes a new timestamped file under the manka/cache_img folder for each capture. The
		// camera app writes the image there through EXTRA_OUTPUT.
		cameraFile = new File(Environment.getExternalStorageDirectory()
				.toString() + "/manka/cache_img/", System
				.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();

		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks, sizing the buffer to the file length.
	 * A missing file throws FileNotFoundException before anything is opened.
	 */
	private byte[] toByteArray(String filename) throws IOException {

		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream(
				(int) f.length());
		BufferedInputStream input = null;
		try {
			try {
				input = new BufferedInputStream(new FileInputStream(f));
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			try {
				int buf_size = 1024;
				byte[] buffer = new byte[buf_size];
				int len = 0;
				while (-1 != (len = input.read(buffer, 0, buf_size))) {
					bos.write(buffer, 0, len);
				}
				return bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	/**
	 * Grid model in which the add button is always the last item while fewer than nine photos are
	 * held.
	 */
	class GridAdapter extends AbstracAdapter<UploadBean> {

		public GridAdapter(Context context, List<UploadBean> list) {
			super(context, list);

			UploadBean bean = new UploadBean();
			bean.isAddIcon = true;
			list.add(bean);

			// Three equal square columns: screen width less 24dp, divided by 3. If dip2px(24) were
			// 72 on a 1080-pixel screen, each cell would be 336 pixels.
			width = DeviceUtil.widthPixels - DeviceUtil.dip2px(24);
			width = width / 3;
		}

		public void addAtFirst(UploadBean bean) {

			if (bean != null) {
				// Inserts before the last item, the add button. When this makes ten items, index 9
				// is that button and is dropped: eight photos plus the button become nine photos
				// and no button.
				datas.add(Math.max(0, getCount() - 1), bean);
				if (getCount() == 10) {
					datas.remove(9);
				}
				notifyDataSetChanged();
			}

		}

		int width = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new ImageView(MommentAddActivity.this);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
						width, width);
				convertView.setPadding(8, 8, 8, 8);
				((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setLayoutParams(layoutParams);
			}

			UploadBean bean = getItem(position);
			if (bean.isAddIcon) {
				// 添加图片
				((ImageView) convertView)
						.setImageResource(R.drawable.moment_addphoto_btn);
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Thumbnails are decoded at a quarter of the width and height from the local path,
				// not the uploaded URL.
				opts.inSampleSize = 4;
				((ImageView) convertView).setImageBitmap(BitmapFactory
						.decodeFile(bean.path, opts));
			}
			return convertView;
		}

		public void removePhoto(int clickedPos) {
			// Nine items with a photo at index 8 means the grid is full and has no add button, so
			// one is appended again after the removal.
			if (getCount() == 9
					&& !getItem(8).isAddIcon) {
				datas.remove(clickedPos);
				UploadBean bean = new UploadBean();
				bean.isAddIcon = true;
				datas.add(bean);
			} else {
				datas.remove(clickedPos);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * url is the server address used by onSend, and path is the local file used for thumbnails and
	 * the viewer. isAddIcon marks the single button cell, which has neither.
	 */
	class UploadBean {
		public String url;
		public String path;
		boolean isAddIcon;
	}

	private int clickedPos;

}
