/*
 * Lets the signed-in user view and edit their profile: head image, nickname, email, introduction,
 * sex, city and tags. The page starts read-only. The title-bar text switches between "编辑" and
 * "保存", and that label also serves as the edit-mode flag checked by the click handler and the save
 * path. A head image comes from the camera or the album, passes through the system crop activity,
 * and is uploaded as Base64; the returned address goes into the url field and the global user
 * info. Saving builds a new UserInfo from the fields and picker results, and the network callback
 * applies it globally only when the server reports status 200.
 */
package me.brilenia.yaca.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.FileUtils;
import me.brilenia.utils.L;
import me.brilenia.utils.StringUtils;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.CommonRequest;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.AddrSelectActivity;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.util.Global;
import me.brilenia.yaca.util.ISelectDialogCallBack;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.TagsView;

import org.json.JSONObject;

public class SetActivity extends BaseActivity implements OnClickListener {
	/**
	 * Each id must exist in R.layout.act_set, the layout returned by getContentRes, for the
	 * annotation to bind these views.
	 */
	@ViewInject(R.id.btn_about)
	View btn_about;
	@ViewInject(R.id.btn_clear_cache)
	View btn_clear_cache;
	@ViewInject(R.id.btn_location)
	View btn_location;
	@ViewInject(R.id.btn_sex)
	View btn_sex;
	@ViewInject(R.id.btn_tag)
	View btn_tag;
	@ViewInject(R.id.btn_update)
	View btn_update;

	@ViewInject(R.id.et_area)
	EditText et_area;
	@ViewInject(R.id.et_email)
	EditText et_email;
	@ViewInject(R.id.et_introduce)
	EditText et_introduce;
	@ViewInject(R.id.et_nick)
	EditText et_nick;
	@ViewInject(R.id.et_sex)
	EditText et_sex;
	@ViewInject(R.id.iv_head)
	ImageView iv_head;
	@ViewInject(R.id.tags_view)
	TagsView tags_view;
	@ViewInject(R.id.tx_base_right)
	TextView tx_base_right;
	@ViewInject(R.id.btn_change_pass)
	View btn_change_pass;
	@ViewInject(R.id.cb_push_open)
	CheckBox cb_push_open;
	@ViewInject(R.id.cb_visible)
	CheckBox cb_visible;

	/**
	 * Head-source choices, filled by initSelects; onChangeHead compares only against "拍照", so any
	 * other entry opens the album.
	 */
	private List<ISelectDialogBean> photo = new ArrayList<ISelectDialogBean>();

	/** 保存时的userinfo对象 如果保存成功 全局中userinfo对该对象重新赋值 **/
	private UserInfo savingUserInfo = null;
	/**
	 * Sex choices; their labels are exactly what onSavePersonInfo maps to server codes, so a label
	 * change here needs a matching change there.
	 */
	private List<ISelectDialogBean> sexs = new ArrayList<ISelectDialogBean>();

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// Dismissed first on every outcome, so a non-200 status or an unmatched key still clears
		// it.
		progressDialog.cancel();
		if (URL.save_profile.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			// Only status 200 commits savingUserInfo globally and returns the page to read-only by
			// relabelling to "编辑" and disabling the three text fields; any other status keeps edit
			// mode on so the user can retry.
			if (200 == ResponseParser.checkStatus(jsonObject).getInt("status")) {
				tx_base_right.setText("编辑");
				MankaApplocation.getInstance().updateUserInfo(savingUserInfo);
				et_email.setEnabled(false);
				et_introduce.setEnabled(false);
				et_nick.setEnabled(false);
				CommomUtil.toastShort(this, "修改成功");
			} else {
				CommomUtil.toastShort(this, "保存失败");
			}
		} else if (URL.upload.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.pareseUpload(jsonObject);
			CommomUtil.toastLong(this, bundle.getString("message"));
			if (bundle.getInt("status") == 200) {
				// Falls back to an empty string when the response has no results; it still
				// replaces url and the global head immediately, independent of any profile save.
				url = bundle.getString("results", "");
				MankaApplocation.getInstance().getUserInfo().setHead(url);

				ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), iv_head, Util.getRoundDisplayImageOptions());
			}

		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		progressDialog.cancel();
		if (URL.save_profile.equals(requestKey)) {
			CommomUtil.toastShort(this, "保存失败");
		} else if (URL.upload.equals(requestKey)) {
			CommomUtil.toastShort(this, "上传失败");
		}
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		// With no signed-in user the activity closes; otherwise city, city id and head url are
		// copied into fields that the pickers and the upload later overwrite and that
		// onSavePersonInfo reads.
		userInfo = MankaApplocation.getInstance().getUserInfo();
		if (userInfo == null) {
			finish();
		} else {
			cityId = userInfo.getCity_id();
			city = userInfo.getCity();
			url = userInfo.getHead();
			onLoaded();

		}
	}

	@Override
	protected String getPageTitle() {
		return "设置";
	}

	/**
	 * Request codes for camera capture, album pick and crop result; the tag editor and city picker
	 * use the literal codes 1991 and 3317 below.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;

	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int CAPTURE_PIC = 20;
	/**
	 * Current head image address; starts as the user's head and is replaced by each successful
	 * upload.
	 */
	String url = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This branch does not pass the result on to super.onActivityResult, only the other codes
		// do. The file must exist, meaning the camera wrote to the EXTRA_OUTPUT path; with a
		// returned URI it is cropped under a fresh uuid, the 800 request being capped to 500 in
		// cropImage, and without one the uncropped capture is uploaded as is.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
			if (cameraFile != null && cameraFile.exists()) {
				if (data != null && data.getData() != null) {
					uuid = getUUid();
					cropImage(uuid, data.getData(), 800, 800);
				} else {
					L.e("拍照后没有返回URI");
					uploadPhoto();
				}
			}
		} else {
			if (requestCode == REQUEST_CODE_LOCAL && resultCode == RESULT_OK) {
				// The picked content URI is cropped into a new uuid-named file; with no URI only a
				// toast is shown and nothing is uploaded.
				if (data.getData() != null) {
					uuid = getUUid();
					cropImage(uuid, data.getData(), 500, 500);
				} else {
					CommomUtil.toastShort(this, "获取图片失败");
				}
			} else if (requestCode == CAPTURE_PIC && resultCode == RESULT_OK) {
				// Rebuilds the same path cropImage wrote to from the uuid field, so uuid must
				// still hold the value passed to cropImage; cameraFile now points at the cropped
				// file instead of the raw capture.
				cameraFile = new File(Environment.getExternalStorageDirectory().toString() + "/manka/cache_img/", uuid
						+ ".jpg");
				uploadPhoto();
			} else if (requestCode == 1991 && resultCode == RESULT_OK) {
				// Tags are reloaded from the global user info, not from the returned intent.
				tags_view.setTags(Util.turnTagToList(MankaApplocation.getInstance().getUserInfo().getTag()));
			} else if (requestCode == 3317 && resultCode == RESULT_OK && data != null) {
				// The picked name and id feed the city fields used at save time; et_area shows
				// only the name.
				String city = data.getStringExtra("city_name");
				cityId = data.getStringExtra("city_id");
				this.city = city;
				et_area.setText(city);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void uploadPhoto() {
		uploadFile();
	}

	private void uploadFile() {
		try {
			// The whole file is read into memory, encoded with Base64.DEFAULT, which inserts line
			// breaks, and sent as a string named by the current milliseconds plus ".jpg". A
			// missing file raises FileNotFoundException, a subclass of IOException, so it lands in
			// the catch below.
			byte[] datas = Base64.encode(toByteArray(cameraFile.getAbsolutePath()), Base64.DEFAULT);
			new CommonRequest().uploadBitmap(this, userInfo.getId(), System.currentTimeMillis() + ".jpg", "2", new String(
					datas), this);
		} catch (IOException e) {
			e.printStackTrace();
			CommomUtil.toastShort(this, "上传失败");
			L.e("图片字节转换失败");
		}
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_set;
	}

	@Override
	protected void initListener() {
		btn_about.setOnClickListener(this);
		btn_clear_cache.setOnClickListener(this);
		btn_location.setOnClickListener(this);
		btn_sex.setOnClickListener(this);
		btn_tag.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		btn_change_pass.setOnClickListener(this);
		cb_push_open.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		cb_visible.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
	}

	@Override
	protected void initUI() {
		// Uses the same fixImgUrl and round display options as the post-upload refresh, so both
		// paths render the head alike.
		ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), iv_head, Util.getRoundDisplayImageOptions());
		et_area.setTypeface(Global.app_type_face);
		et_nick.setTypeface(Global.app_type_face);
		et_email.setTypeface(Global.app_type_face);
		et_sex.setTypeface(Global.app_type_face);
		// The saved city comes from the city fields set by initChild or the picker, not from this
		// text.
		et_area.setText(userInfo.getLocation());
		et_nick.setText(userInfo.getNickname());
		et_email.setText(userInfo.getEmail());
		et_sex.setText(userInfo.getSexStr());
		tags_view.setTags(Util.turnTagToList(userInfo.getTag()));
		et_introduce.setText(userInfo.getAbout());
		tx_base_right.setText("编辑");

		tx_base_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is the mode: "编辑" means read-only, so the first tap enables the three
				// text fields and relabels to "保存", and the next tap saves; the label goes back to
				// "编辑" only after a successful save.
				if ("编辑".equals(tx_base_right.getText())) {
					et_email.setEnabled(true);
					et_nick.setEnabled(true);
					et_introduce.setEnabled(true);
					tx_base_right.setText("保存");
				} else {
					onSavePersonInfo();
				}
			}
		});
		// Fills the sex and head-source dialog lists after the title button is shown.
		tx_base_right.setVisibility(View.VISIBLE);

		// 初始化数据
		initSelects();
	}

	/**
	 * 保存信息
	 */
	protected void onSavePersonInfo() {
		String area = et_area.getText().toString();
		String sex = et_sex.getText().toString();
		// Maps the shown label to the server code: "男" gives "1", "女" gives "2", and "保密" or an
		// empty field gives "".
		if ("男".equals(sex)) {
			sex = "1";
		} else if ("女".equals(sex)) {
			sex = "2";
		} else {
			sex = "";
		}
		String nick = et_nick.getText().toString().trim();
		// Trimmed values are written back to the fields before validation, so even a rejected save
		// leaves the trimmed text visible.
		et_nick.setText(nick);
		String email = et_email.getText().toString().trim();
		et_email.setText(email);
		boolean isEmail = StringUtils.isEmail(email);
		// An invalid email ends the save before savingUserInfo is built, so no request is sent and
		// the page stays in edit mode.
		if (!isEmail) {
			CommomUtil.toastShort(this, "邮箱格式错误");
			return;
		}
		String introduce = et_introduce.getText().toString().trim();
		et_introduce.setText(introduce);
		// The default sentence goes only into the saved object; the field itself was just set to
		// the empty trimmed text.
		if (TextUtils.isEmpty(introduce)) {// 手动输入默认
			introduce = "这家伙很懒，什么也没留下";
		}
		// A fresh object is built instead of changing the global one. Birthday, phone and id are
		// copied from the current user info; sex is the one picked.
		savingUserInfo = new UserInfo();
		savingUserInfo.setAbout(introduce);
		savingUserInfo.setBirthday(userInfo.getBirthday());
		savingUserInfo.setEmail(email);
		// url holds the latest uploaded head, so an upload followed by a save sends the new
		// address.
		savingUserInfo.setHead(url);
		savingUserInfo.setId(userInfo.getId());
		savingUserInfo.setCity(city);
		savingUserInfo.setCity_id(this.cityId);
		savingUserInfo.setNickname(nick);
		savingUserInfo.setPhone(userInfo.getPhone());
		savingUserInfo.setSex(sex);
		// Tags are serialized from the tag view, which the 1991 result refreshes after the tag
		// editor returns.
		savingUserInfo.setTag(Util.turnListToString(tags_view.getTags()));
		new MeRequest().saveProfile(this, savingUserInfo, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:// 头像
			// While the label reads "编辑" the page is read-only, so head, location, sex and tag
			// changes are refused with a toast; changing the password works in either mode.
			if ("编辑".equals(tx_base_right.getText())) {
				CommomUtil.toastShort(this, "非编辑状态，无法修改");
				break;
			}
			onChangeHead();
			break;
		case R.id.btn_location:// 定位
			if ("编辑".equals(tx_base_right.getText())) {
				CommomUtil.toastShort(this, "非编辑状态，无法修改");
				break;
			}
			onChangeLocation();
			break;
		case R.id.btn_sex:// 性别
			if ("编辑".equals(tx_base_right.getText())) {
				CommomUtil.toastShort(this, "非编辑状态，无法修改");
				break;
			}
			onChangeSex();
			break;
		case R.id.btn_tag:
			if ("编辑".equals(tx_base_right.getText())) {
				CommomUtil.toastShort(this, "非编辑状态，无法修改");
				break;
			}
			onChangeTag();
			break;
		case R.id.btn_change_pass:
			Intent mody = new Intent(this, ModifyPassActivity.class);
			startActivity(mody);
			break;
		default:
			break;
		}
	}

	/**
	 * 修改头像
	 */

	private void onChangeHead() {
		// Both sources need external storage, since camera captures and crop outputs are written
		// under manka/cache_img on it.
		if (!FileUtils.sdCardCanUse()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，无法修改头像", Toast.LENGTH_SHORT).show();
		} else {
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

	}

	/**
	 * 修改标签
	 */
	private void onChangeTag() {
		Intent tag = new Intent(this, ModifyTagsActivity.class);
		startActivityForResult(tag, 1991);
	}

	/**
	 * 修改性别
	 */
	private void onChangeSex() {
		Util.setlectDialog(this, sexs, "选择性别", new ISelectDialogCallBack() {

			@Override
			public void onSelected(ISelectDialogBean selectDialogBean) {
				et_sex.setText(selectDialogBean.getMainInfo());
			}
		});
	}

	/**
	 * 修改地址
	 */
	private String cityId;
	/**
	 * Chosen city name and id; set from the user info in initChild and replaced by the city picker
	 * result.
	 */
	private String city;

	private void onChangeLocation() {
		Intent intent = new Intent(this, AddrSelectActivity.class);
		startActivityForResult(intent, 3317);
	}

	/**
	 * Points at the raw camera capture after selectPicFromCamera and at the cropped file after a
	 * crop result; uploadFile reads whichever it holds.
	 */
	private File cameraFile = null;
	private UserInfo userInfo = null;
	/**
	 * Name of the pending crop output; set just before cropImage and read back when the crop
	 * result arrives.
	 */
	private String uuid = "";

	public void selectPicFromCamera() {
		if (!FileUtils.sdCardCanUse()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		// The name is the user id followed by the current milliseconds, e.g. id "42" at 1234 ms
		// gives "421234.jpg"; the directory is created first so the camera app can write to the
		// EXTRA_OUTPUT URI.
		cameraFile = new File(Environment.getExternalStorageDirectory().toString() + "/manka/cache_img/", userInfo
				.getId()
				+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	/**
	 * UUID
	 */
	private String getUUid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Asks the system crop activity for a 1:1 JPEG written to cache_img/<uuid>.jpg, with each side
	 * capped at 500, so a request of 800 by 800 still yields 500 by 500. If no activity handles
	 * the crop action, startActivityForResult throws and the catch shows a toast.
	 */
	public void cropImage(String uuid, Uri uri, int outx, int outy) {
		try {
			File file = new File(Environment.getExternalStorageDirectory().toString() + "/manka/cache_img/", uuid
					+ ".jpg");
			file.getParentFile().mkdirs();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			intent.putExtra("outputX", Math.min(outx, 500));
			intent.putExtra("outputY", Math.min(outy, 500));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CAPTURE_PIC);
		} catch (Exception ex) {
			ex.printStackTrace();
			CommomUtil.toastShort(this, "获取图片失败");
		}
	}

	public void selectPicFromLocal() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * Reads the file in 1024-byte chunks into a buffer pre-sized to the file length; read errors
	 * are logged and rethrown to uploadFile, and the input stream is closed in finally either way.
	 */
	private byte[] toByteArray(String filename) throws IOException {

		File f = new File(filename);
		if (!f.exists()) {
			throw new FileNotFoundException(filename);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(f));
			int buf_size = 1024;
			byte[] buffer = new byte[buf_size];
			int len = 0;
			while (-1 != (len = in.read(buffer, 0, buf_size))) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				// the stream is still null when opening the file failed
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bos.close();
		}
	}

	/**
	 * List order sets only the display order; the head dialog shows the album before the camera.
	 */
	private void initSelects() {
		sexs.add(new ISelectDialogBean() {

			@Override
			public String getMainInfo() {
				return "男";
			}
		});
		sexs.add(new ISelectDialogBean() {

			@Override
			public String getMainInfo() {
				return "女";
			}
		});
		sexs.add(new ISelectDialogBean() {

			@Override
			public String getMainInfo() {
				return "保密";
			}
		});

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
	}

}
