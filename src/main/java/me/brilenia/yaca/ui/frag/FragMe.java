/*
 * Shows the user's profile page, with name, points, intro, tags, avatar, cover image, unread
 * message count and up to five events the user wants to go to, or a sign-in prompt when the stored
 * "is_login" flag is false. onCreateView binds the views, makes this fragment the click listener,
 * scales the header and calls onRefresh. onRefresh draws the want-go rows from cached JSON first,
 * then requests a fresh list; the success callback redraws the rows and rewrites the cache.
 * Changing the cover chains activity results (camera or gallery, then crop, then upload), followed
 * by a setCover request that stores the new URL per user. Logout clears the stored credentials,
 * asks the host activity to refresh its fragments and opens the login screen.
 */
package me.brilenia.yaca.ui.frag;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.FileUtils;
import me.brilenia.utils.L;
import me.brilenia.utils.ShareUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.CommonRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.pojo.ShowBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.DBUtil;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.MainActivity;
import me.brilenia.yaca.ui.me.FriendsListActivity;
import me.brilenia.yaca.ui.me.MeCommentsActivity;
import me.brilenia.yaca.ui.me.MeFindActivity;
import me.brilenia.yaca.ui.me.MeFindNearByActivity;
import me.brilenia.yaca.ui.me.MeMyPointsActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.ui.me.MessageListActivity;
import me.brilenia.yaca.ui.me.SetActivity;
import me.brilenia.yaca.ui.show.ShowDetailActivity;
import me.brilenia.yaca.util.ISelectDialogCallBack;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.TagsView;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons and overrides BaseFrag's request callbacks; it
 * passes itself as the callback of the want-go request, and those callbacks act only when
 * requestKey equals URL.app_news_go_list.
 */
public class FragMe extends BaseFrag implements View.OnClickListener {
	private MeRequest meRequest;
	/**
	 * Request codes that onActivityResult dispatches on. A camera capture (18) or a gallery pick
	 * (19) leads to a crop, and the crop's result (20) starts the upload.
	 */
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;
	public static final int CAPTURE_PIC = 20;
	@ViewInject(R.id.btn_logout)
	View btn_logout;
	@ViewInject(R.id.layout_user_name)
	LinearLayout layout_user_name;
	@ViewInject(R.id.user_container)
	View user_container;
	@ViewInject(R.id.iv_mask)
	View iv_mask;
	@ViewInject(R.id.iv_demo)
	ImageView iv_demo;
	@ViewInject(R.id.iv_user_head)
	ImageView iv_user_head;
	@ViewInject(R.id.tx_msg_count)
	TextView tx_msg_count;
	@ViewInject(R.id.tx_my_score)
	TextView tx_my_score;
	@ViewInject(R.id.btn_msg)
	View btn_msg;
	@ViewInject(R.id.btn_find_nerby)
	View btn_find_nearby;
	@ViewInject(R.id.btn_find_friend)
	View btn_find_friend;
	@ViewInject(R.id.btn_my_score)
	View btn_my_score;
	@ViewInject(R.id.tx_me_user_name)
	TextView tx_me_user_name;
	@ViewInject(R.id.layout_user_logined)
	View layout_user_logined;
	@ViewInject(R.id.btn_login)
	View btn_login;
	@ViewInject(R.id.btn_login_to_add)
	View btn_login_to_add;
	@ViewInject(R.id.tx_me_user_introduce)
	TextView tx_me_user_introduce;
	@ViewInject(R.id.tags_view)
	TagsView tagsView;
	@ViewInject(R.id.btn_about)
	View btn_about;
	@ViewInject(R.id.btn_update)
	View btn_update;
	@ViewInject(R.id.btn_comments)
	View btn_comments;
	@ViewInject(R.id.btn_more_want_go)
	View btn_more_want_go;
	@ViewInject(R.id.tx_want_to_nothing)
	TextView tx_want_to_nothing;
	@ViewInject(R.id.layout_container)
	View layout_container;
	@ViewInject(R.id.layout_comments)
	View layout_comments;
	@ViewInject(R.id.btn_edit_profile)
	View btn_edit_profile;
	@ViewInject(R.id.btn_my_friends)
	View btn_my_friends;

	@ViewInject(R.id.layout_want_go_cantainer)
	View layout_want_go_cantainer;
	@ViewInject(R.id.layout_want_go_1)
	View layout_want_go_1;
	@ViewInject(R.id.layout_want_go_2)
	View layout_want_go_2;
	@ViewInject(R.id.layout_want_go_3)
	View layout_want_go_3;
	@ViewInject(R.id.layout_want_go_4)
	View layout_want_go_4;
	@ViewInject(R.id.layout_want_go_5)
	View layout_want_go_5;

	@ViewInject(R.id.btn_change_cover)
	TextView btn_change_cover;

	/**
	 * Options for the cover chooser dialog, filled once in onCreateView; their order is the order
	 * shown in the dialog.
	 */
	private List<ISelectDialogBean> photo = new ArrayList<ISelectDialogBean>();
	/**
	 * Shared by upload, setCover and logout, whose request callbacks cancel it.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Where the crop activity writes its output, set by cropImage. upload deletes the file and
	 * resets this to null, so a CAPTURE_PIC result with no pending file is ignored.
	 */
	private File captrueFile = null;
	/**
	 * The image to crop: either the capture target from selectPicFromCamera or the path resolved
	 * from a gallery pick.
	 */
	private File cameraFile = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.frag_me, null);
		// Fills every @ViewInject field from the inflated layout, so it must run before any field
		// below is touched.
		ViewUtils.inject(this, content);
		
		tagsView.setMaxLength(5);
		
		meRequest = new MeRequest();
		
		btn_comments.setOnClickListener(this);
		btn_find_friend.setOnClickListener(this);
		btn_msg.setOnClickListener(this);
		btn_find_nearby.setOnClickListener(this);
		iv_demo.setOnClickListener(this);
		iv_demo.setScaleType(ImageView.ScaleType.FIT_XY);
		btn_logout.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_login_to_add.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_more_want_go.setOnClickListener(this);
		btn_edit_profile.setOnClickListener(this);
		btn_my_friends.setOnClickListener(this);
		btn_my_score.setOnClickListener(this);
		iv_mask.setOnClickListener(this);

		btn_change_cover.setOnClickListener(this);
		
		// Only the label matters. The dialog callback in onClick picks the camera when the label
		// equals the second entry's text and the gallery for anything else, so the two strings
		// must stay identical.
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

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));

		// initPanel reads the layout params of injected views, so it runs after injection;
		// onRefresh then fills in the data.
		initPanel();
		onRefresh();

		return content;
	}

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// Other responses arriving through this callback are ignored.
		if (URL.app_news_go_list.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			pareWantGo(jsonObject, false);
		}
	}

	/**
	 * Scales the header against a 720 px wide design. For example, on a 1080 px screen the scale
	 * is 1.5, so the cover and the user container get 509 × 1.5 = 763 px of height and the mask a
	 * 561 px top margin. The casts require the views' parents to be a FrameLayout and a
	 * LinearLayout.
	 */
	private void initPanel() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float scale = displayMetrics.widthPixels / 720f;

		FrameLayout.LayoutParams demo_params = (FrameLayout.LayoutParams) iv_demo.getLayoutParams();
		demo_params.height = (int) (509f * scale);
		demo_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		iv_demo.setLayoutParams(demo_params);

		FrameLayout.LayoutParams mask_params = (FrameLayout.LayoutParams) iv_mask.getLayoutParams();
		mask_params.topMargin = (int) (374f * scale);
		mask_params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		iv_mask.setLayoutParams(mask_params);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) user_container
				.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = (int) (509f * scale);
		user_container.setLayoutParams(layoutParams);
	}

	/**
	 * isCache is true when the JSON came from the local store. The cache key is
	 * URL.app_news_go_list plus the user id, the same key that onRefresh reads. A status other
	 * than 200 leaves the rows as they are.
	 */
	private void pareWantGo(JSONObject jsonObject, boolean isCache) {
		Bundle bundle = ResponseParser.pareseWantGoList(jsonObject);
		if (200 == bundle.getInt("status")) {
			@SuppressWarnings("unchecked")
			List<ShowBean> beans = (List<ShowBean>) bundle
					.getSerializable("results");
			// An empty list comes with no results, and it too replaces what is shown and stored.
			if (beans == null) {
				beans = new ArrayList<ShowBean>();
			}
			// A cached copy is not written back, because it was just read from that same key.
			if (!isCache) {
				DBUtil.insertOrUpdate(
						getActivity(),
						URL.app_news_go_list
								+ MankaApplocation.getInstance()
										.getUserInfo().getId(),
						jsonObject.toString());
			}
			initWantGoUi(beans);
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// Only failures of the want-go request are reported; other keys pass silently.
		if (URL.app_news_go_list.equals(requestKey)) {
			CommomUtil.toastShort(getActivity(),"获取想去的活动失败");
		}
	}

	@Override
	public void onRefresh() {
		try {
			if (ShareUtil.getBoolean(getActivity(), false, "is_login")) {
				UserInfo info = MankaApplocation.getInstance().getUserInfo();
				btn_login.setVisibility(View.GONE);
				layout_user_logined.setVisibility(View.VISIBLE);
				btn_login_to_add.setVisibility(View.GONE);
				layout_comments.setVisibility(View.VISIBLE);
				tx_my_score.setText(info.getPoint());
				tx_me_user_name.setText(info.getNickname());
				initTags(info);
				ImageLoader.getInstance().displayImage(
						URL.fixImgUrl(info.getHead()), iv_user_head,
						Util.getRoundDisplayImageOptions());
				tx_me_user_introduce.setText(info.getAbout());
				tx_msg_count.setVisibility(View.VISIBLE);
				btn_logout.setVisibility(View.VISIBLE);
				updateUnreadLabel();
				// Cache first: rows from the last stored response show at once, and the request at
				// the end of this branch replaces them when it succeeds.
				String jsonStr = DBUtil.getCache(getActivity(), URL.app_news_go_list
						+ info.getId());
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						pareWantGo(jsonObject, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					tx_want_to_nothing.setVisibility(View.VISIBLE);
					layout_want_go_cantainer.setVisibility(View.GONE);
					btn_more_want_go.setVisibility(View.GONE);
				}
				// The cover URL is stored per user under "cover" plus the id, written by setCover;
				// an empty value falls back to the bundled background.
				String cover = ShareUtil.getString(getActivity(), "", "cover" + info.getId());
				if(!TextUtils.isEmpty(cover)) {
					ImageLoader.getInstance().displayImage(URL.fixImgUrl(cover), iv_demo, Util.getCacheImageOptions());
				} else {
					iv_demo.setImageResource(R.drawable.bg_profile);
				}
				// The response comes back through OnRequestSucced or onRequestFailed of this
				// fragment.
				requestWantGo(info.getId());
			} else {
				// 显示没有登录的信息
				iv_demo.setImageResource(R.drawable.bg_profile);
				btn_login.setVisibility(View.VISIBLE);
				layout_user_logined.setVisibility(View.GONE);
				btn_login_to_add.setVisibility(View.VISIBLE);
				layout_want_go_cantainer.setVisibility(View.GONE);
				layout_comments.setVisibility(View.GONE);
				btn_more_want_go.setVisibility(View.GONE);
				tx_want_to_nothing.setVisibility(View.GONE);
				tx_msg_count.setVisibility(View.INVISIBLE);
				btn_logout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The raw tag string is split into a list by Util.turnTagToList; TagsView got its limit of
	 * five in onCreateView.
	 */
	private void initTags(UserInfo info) {
		String tag = info.getTag();
		List<String> tags = Util.turnTagToList(tag);
		tagsView.setTags(tags);
	}

	/**
	 * An empty list shows the empty-state text, as onRefresh does with no cache. All five rows are
	 * hidden first so a shorter list leaves no stale rows. Only the first five beans are shown.
	 */
	private void initWantGoUi(List<ShowBean> beans) {
		int size = beans.size();
		if (size > 0) {
			tx_want_to_nothing.setVisibility(View.GONE);
			layout_want_go_cantainer.setVisibility(View.VISIBLE);
			layout_want_go_1.setVisibility(View.GONE);
			layout_want_go_2.setVisibility(View.GONE);
			layout_want_go_3.setVisibility(View.GONE);
			layout_want_go_4.setVisibility(View.GONE);
			layout_want_go_5.setVisibility(View.GONE);
			// The "more" button shows only for more than two, so a shorter fresh list hides it.
			btn_more_want_go.setVisibility(size > 2 ? View.VISIBLE : View.GONE);
			// Indices from five upward match no branch. For example, with three beans rows one to
			// three are filled, rows four and five stay hidden from above, and the more button
			// shows.
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					initMeWantGoItem(layout_want_go_1, beans.get(i));
				} else if (i == 1) {
					initMeWantGoItem(layout_want_go_2, beans.get(i));
				} else if (i == 2) {
					initMeWantGoItem(layout_want_go_3, beans.get(i));
				} else if (i == 3) {
					initMeWantGoItem(layout_want_go_4, beans.get(i));
				} else if (i == 4) {
					initMeWantGoItem(layout_want_go_5, beans.get(i));
				}
			}
		} else {
			tx_want_to_nothing.setVisibility(View.VISIBLE);
			layout_want_go_cantainer.setVisibility(View.GONE);
			btn_more_want_go.setVisibility(View.GONE);
		}
	}

	/**
	 * Each row layout must contain tx_title, tx_location, tx_like and tx_date. Clicking a row
	 * opens ShowDetailActivity with the bean's id under "id".
	 */
	private void initMeWantGoItem(View root, final ShowBean showBean) {
		root.setVisibility(View.VISIBLE);
		TextView tx_title = (TextView) root.findViewById(R.id.tx_title);
		tx_title.setText(showBean.getTitle());
		TextView tx_location = (TextView) root.findViewById(R.id.tx_location);
		tx_location.setText(showBean.getCity());
		TextView tx_like = (TextView) root.findViewById(R.id.tx_like);
		tx_like.setText(showBean.getGo());
		TextView tx_date = (TextView) root.findViewById(R.id.tx_date);
		tx_date.setText(showBean.getTime());
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
				intent.putExtra("id", showBean.getId());
				startActivity(intent);
			}
		});
	}

	private void requestWantGo(String user_id) {
		// Results arrive at this fragment's callbacks under the URL.app_news_go_list key.
		meRequest.go_list(getActivity(), user_id, this);
	}

	/**
	 * Public so other code can refresh the badge. The null check covers calls made before
	 * onCreateView has injected the views. A count of zero uses INVISIBLE, which keeps the badge's
	 * layout space.
	 */
	public void updateUnreadLabel() {
		if (tx_msg_count != null) {
			int count = getUnreadMsgCountTotal();
			if (count > 0) {
				tx_msg_count.setText(String.valueOf(count));
				tx_msg_count.setVisibility(View.VISIBLE);
			} else {
				tx_msg_count.setVisibility(View.INVISIBLE);
			}
		}
	}

	public int getUnreadMsgCountTotal() {
		// The total of unread messages across all conversations, as reported by the chat SDK.
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	@Override
	public void onClick(View v) {
		// Most entries check login with Util.checkLogin before opening a screen. The more button
		// has no check because onRefresh and initWantGoUi show it only while logged in; the login
		// buttons need none.
		switch (v.getId()) {
		case R.id.btn_find_friend:
			if (Util.checkLogin(getActivity(), true)) {
			Intent find = new Intent(getActivity(), MeFindActivity.class);
			startActivity(find);}
			break;
		case R.id.btn_find_nerby:
			if (Util.checkLogin(getActivity(), true)) {
			Intent nearBy = new Intent(getActivity(), MeFindNearByActivity.class);
			startActivity(nearBy);}
			break;
		case R.id.btn_msg:
			if (Util.checkLogin(getActivity(), true)) {
				Intent cons = new Intent(getActivity(), MessageListActivity.class);
				startActivity(cons);
			}
			break;
		case R.id.btn_my_friends:
			if (Util.checkLogin(getActivity(), true)) {
			Intent cons = new Intent(getActivity(), FriendsListActivity.class);
			startActivity(cons);}
			break;
		case R.id.btn_comments:
			if (Util.checkLogin(getActivity(), true)) {
			Intent comments = new Intent(getActivity(), MeCommentsActivity.class);
			startActivity(comments);}
			break;
		case R.id.btn_more_want_go:
			Intent go = new Intent(getActivity(), MeWantGoActivity.class);
			// Reads the current user's id, which exists only while logged in; the button is hidden
			// otherwise.
			go.putExtra("id", MankaApplocation.getInstance().getUserInfo().getId());
			startActivity(go);
			break;
		case R.id.btn_login_to_add:
		case R.id.btn_login:
			Intent login = new Intent(getActivity(), LoginActivity.class);
			startActivity(login);
			break;
		case R.id.btn_my_score:
			if (Util.checkLogin(getActivity(), true)) {
			Intent poinIntent = new Intent(getActivity(), MeMyPointsActivity.class);
			startActivity(poinIntent);}
			break;
		case R.id.btn_logout:
			logout();
			break;
		case R.id.btn_change_cover:
			// Both paths write image files under external storage, so storage must be usable
			// before the chooser opens.
			if(Util.checkLogin(getActivity(), false)) {
				if(!FileUtils.sdCardCanUse()) {
					Toast.makeText(getActivity(), "SD卡不存在，无法修改封面图片", Toast.LENGTH_SHORT).show();
				} else {
					Util.setlectDialog(getActivity(), photo, "更换背景图片", new ISelectDialogCallBack() {
						@Override
						public void onSelected(ISelectDialogBean selectDialogBean) {
							// Matches the label of the second entry in photo; any other choice
							// opens the gallery.
							if("拍照".equals(selectDialogBean.getMainInfo())) {
								selectPicFromCamera();
							} else {
								selectPicFromLocal();
							}
						}
					});
				}
			}
			break;
		case R.id.btn_edit_profile:
			if(Util.checkLogin(getActivity(), true)) {
				Intent set = new Intent(getActivity(), SetActivity.class);
				startActivity(set);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped silently for all three codes; super is called
		// last in every case.
		if (requestCode == REQUEST_CODE_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				// cameraFile was set just before the camera started; null means no capture was
				// pending.
				if (cameraFile != null) {
					cropImage(Uri.fromFile(cameraFile));
				}
			}
		} else if (requestCode == CAPTURE_PIC) {
			if (resultCode == Activity.RESULT_OK) {
				if(captrueFile != null) {
					upload();
				}
			}
		} else if (requestCode == REQUEST_CODE_LOCAL) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					try {
						// Resolves the picked content Uri to a file path through the media store's
						// DATA column, then crops that file.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().managedQuery(uri,
								proj, null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						// Reuses cameraFile as the crop source, so both paths reach cropImage the
						// same way.
						cameraFile = new File(path);
						cropImage(Uri.fromFile(cameraFile));
					} catch (Exception e) {
						// Also a Uri that the media store cannot resolve: no cursor, or no path in it.
						e.printStackTrace();
						CommomUtil.toastShort(getActivity(), "选择失败");
					}
				} else {
					CommomUtil.toastShort(getActivity(), "选择失败");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates a new file under /manka/cache_img/ named by the current time, then asks a crop
	 * activity to write a 720 × 510 JPEG into it. The result returns as CAPTURE_PIC. If no
	 * activity handles this action, the ActivityNotFoundException is caught and only logged, so
	 * nothing visible happens.
	 */
	public void cropImage(Uri uri) {
		try {
			captrueFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/manka/cache_img/"
					+ System.currentTimeMillis() + ".jpg");
			// Creates the directory if it is missing, so the crop activity can write its output
			// there.
			captrueFile.getParentFile().mkdirs();
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("aspectX", 720);
			intent.putExtra("aspectY", 510);
			intent.putExtra("output", Uri.fromFile(captrueFile));
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 510);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, CAPTURE_PIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upload() {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			Bitmap demo = BitmapFactory.decodeFile(captrueFile.getAbsolutePath());
			if (demo.getWidth() > 720) {
				opts.inSampleSize = Math.round(demo.getWidth() / 720);
			}
			opts.inJustDecodeBounds = false;
			demo = BitmapFactory.decodeFile(captrueFile.getAbsolutePath());
			// The cropped image is re-encoded as a JPEG at quality 100 and sent as Base64 text;
			// Base64.DEFAULT inserts line breaks into the output.
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			demo.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
			byte[] datas = Base64.encode(arrayOutputStream.toByteArray(), Base64.DEFAULT);
			// Both callbacks cancel this dialog; if an exception occurs before this line, the
			// dialog never shows.
			progressDialog.show();
			// The file is deleted and the field cleared before the request, so a failed upload
			// needs a new crop to retry.
			captrueFile.delete();
			captrueFile = null;
			// The arguments are the user id, a file name built from the current time and the type
			// "3", passed through unchanged.
			new CommonRequest().uploadBitmap(getActivity(), MankaApplocation.getInstance().getUserInfo()
					.getId(), System.currentTimeMillis() + ".jpg", "3",
					new String(datas), new IRequestCallBack() {
						@Override
						public void onRequestFailed(String requestKey, Object data) {
							progressDialog.cancel();
							CommomUtil.toastShort(getActivity(), "上传失败");
						}

						@Override
						public void OnRequestSucced(String requestKey, Object data) {
							progressDialog.cancel();
							JSONObject jsonObject = (JSONObject) data;
							Bundle bundle = ResponseParser
									.pareseUpload(jsonObject);
							CommomUtil.toastLong(getActivity(),
									bundle.getString("message"));
							if (200 == bundle
									.getInt("status")) {
								String url = bundle.getString("results");
								// String.replace changes every "/200/" segment. For example, a
								// result such as a/200/b.jpg becomes a/1000/b.jpg before it is
								// passed to setCover.
								if (url.contains("/200/")) {
									url = url.replace("/200/", "/1000/");
								}
								setCover(url);
							}
						}
					});
		} catch (Exception e) {
			// Reached, for example, when decodeFile returns null for a missing or unreadable file,
			// which leads to a NullPointerException at getWidth.
			e.printStackTrace();
			CommomUtil.toastShort(getActivity(), "上传失败");
			L.e("图片字节转换失败");
		}
	}

	/**
	 * Sends the new cover URL to the server. Only on status 200 does it display the image and save
	 * the URL under "cover" plus the user id, which onRefresh reads on the next refresh. The
	 * server's message is shown as a toast either way.
	 */
	protected void setCover(final String tourl) {
		progressDialog.show();
		UserInfo info = MankaApplocation.getInstance().getUserInfo();
		new MeRequest().setCover(getActivity(), info.getId(), tourl, new IRequestCallBack() {
			@Override
			public void onRequestFailed(String requestKey, Object data) {
				progressDialog.cancel();
				CommomUtil.toastLong(getActivity(), "上传失败");
			}
			
			@Override
			public void OnRequestSucced(String requestKey, Object data) {
				progressDialog.cancel();
				JSONObject jsonObject = (JSONObject) data;
				Bundle bundle = ResponseParser.checkStatus(jsonObject);
				CommomUtil.toastLong(getActivity(), bundle.getString("message"));
				if(200 == bundle.getInt("status")) {
					ImageLoader.getInstance().displayImage(URL.fixImgUrl(tourl), iv_demo, Util.getCacheImageOptions());
					ShareUtil.saveString(getActivity(), tourl, "cover" + MankaApplocation.getInstance().getUserInfo().getId());
				}
			}
		});
	}

	/**
	 * Repeats the storage check because it is public and can be called without going through
	 * onClick. The camera writes to cameraFile through EXTRA_OUTPUT, and the result returns as
	 * REQUEST_CODE_CAMERA.
	 */
	public void selectPicFromCamera() {
		if (!FileUtils.sdCardCanUse()) {
			Toast.makeText(getActivity(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		cameraFile = new File(
				Environment.getExternalStorageDirectory().toString()
						+ "/manka/cache_img/", System.currentTimeMillis()
						+ ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				REQUEST_CODE_CAMERA);
	}

	public void selectPicFromLocal() {
		// Opens the gallery for an image; the result returns as REQUEST_CODE_LOCAL with a content
		// Uri in the data.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * Does nothing when there is no user info. Otherwise it logs out of the chat SDK, clears the
	 * local login state through emcLogoutOk and resets the avatar to the grey placeholder.
	 */
	private void logout() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}

		UserInfo info = MankaApplocation.getInstance().getUserInfo();
		if (info != null) {
			progressDialog.show();
			EMChatManager.getInstance().logout();
			L.d("MChatManager.getInstance().logout()  ok===");
			emcLogoutOk();
			iv_user_head.setImageResource(R.drawable.gray_round);
		}
	}

	/**
	 * The cast requires the host to be MainActivity. When the fragment is detached, the stored
	 * flag and credentials are not cleared and the dialog is not cancelled, but the login screen
	 * is still started.
	 */
	protected void emcLogoutOk() {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			ShareUtil.saveBoolean(activity, false, "is_login");
			ShareUtil.saveString(activity, "", "user_name");
			ShareUtil.saveString(activity, "", "user_pass");
			// Clears "is_login" first so that a fragment refreshed here sees the logged-out state.
			activity.refreshhFrags();
			progressDialog.cancel();
			L.d("logout()  ok===");
		}
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
}
