/*
 * Shows one moment in full: the author's head, name and time, text with smileys, the first image,
 * like and comment counts and its comments. From here the viewer can like it, comment through the
 * edit bar, open the photo or a user's page, and delete the moment if it is their own. initChild
 * takes the moment from the intent, either as a serialized "bean" or as a "position" into the
 * application's cached list. It also needs the current user, and if either is missing it returns
 * before creating editController and momentRequest or calling onLoaded. Likes and comments share
 * momentRequest with this activity as callback, so OnRequestSucced branches on the request key,
 * while deletion uses its own callback.
 */
package me.brilenia.yaca.ui.momment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CommentBean;
import me.brilenia.yaca.pojo.MommentBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.EditController;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.util.Util;

import org.json.JSONObject;

public class MommentDetailActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.iv_head)
	ImageView					iv_head;
	@ViewInject(R.id.tx_user_name)
	TextView					tx_user_name;
	@ViewInject(R.id.tx_time)
	TextView					tx_time;
	@ViewInject(R.id.tx_content)
	TextView					tx_content;
	@ViewInject(R.id.iv_photo)
	ImageView					iv_photo;
	@ViewInject(R.id.iv_location)
	ImageView					iv_location;
	@ViewInject(R.id.tx_location)
	TextView					tx_location;
	@ViewInject(R.id.tx_like)
	TextView					tx_like;
	@ViewInject(R.id.tx_comments)
	TextView					tx_comments;
	@ViewInject(R.id.layout_more)
	LinearLayout				layout_more;
	@ViewInject(R.id.tx_delete)
	TextView					tx_delete;
	@ViewInject(R.id.bar_edit)
	View						bar_edit;

	private MommentBean			detailMomment;
	private LayoutInflater		inflater;

	private EditController		editController	= null;

	private UserInfo			info			= null;

	private MomentRequest		momentRequest;

	private String				currentPublishComment	= "";

	/**
	 * Reads the user id that initItemView stored as the tag of each comment's head image.
	 */
	View.OnClickListener		onCommentHeadListener	= new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																String userId = (String) v
																		.getTag();
																jumpToPeopleDetail(userId);
															}
														};

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// A successful like is counted locally instead of reloading the moment, so a like_count of
		// "12" becomes "13".
		if (URL.moment_like.equals(requestKey)) {
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);

			if (200 == bundle.getInt("status", 0)) {
				try {
					// A like_count that is not a whole number throws here and is caught, so the
					// count on screen stays unchanged while the toast still shows.
					int like = Integer.parseInt(detailMomment.getLike_count());
					like += 1;
					detailMomment.setLike_count(like + "");
					tx_like.setText(detailMomment.getLike_count());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				CommomUtil.toastShort(this, "点赞完毕");

			} else {
				CommomUtil.toastShort(this, bundle.getString("message"));
			}

		} else if (URL.moment_publish_comment.equals(requestKey)) {
			progressDialog.cancel();

			JSONObject jsonObject = (JSONObject) data;

			// This parser also returns the new comment's "id", which is copied into the local bean
			// below.
			Bundle bundle = ResponseParser.paresePublishComment(jsonObject);
			CommomUtil.toastShort(this, bundle.getString("message"));

			if (200 == bundle.getInt("status", 0)) {
				// 请求发布成功后，刷新，但是需要手动刷新，不是留空刷新
				CommentBean bean = new CommentBean();
				// currentPublishComment was set in onSend just before the request, so it holds the
				// text that was sent.
				bean.setContent(currentPublishComment);
				bean.setId(bundle.getString("id"));

				UserInfo info = MankaApplocation.getInstance().getUserInfo();
				bean.setHead(info.getHead());
				bean.setNickname(info.getNickname());
				bean.setUser_id(info.getId());

				// The new comment view is appended after those built by initComment, and the same
				// bean is added to the moment.
				initItemView(bean, Util.getRoundDisplayImageOptions());
				detailMomment.addComment(bean);

				editController.hideEmojis();
				editController.clearText();
				bar_edit.setVisibility(View.GONE);

				// The count is read after the moment has taken the new comment.
				tx_comments.setText(detailMomment.getComment_count());
			}

		}

	}

	@Override
	public void onBackPressed() {
		// The editor gets first use of back, then an open edit bar is closed, and only after that
		// does the activity leave.
		if (!editController.handleBackPressed()) {
			if (bar_edit.getVisibility() == View.VISIBLE) {
				bar_edit.setVisibility(View.GONE);
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// Any failed like or comment request lands here with the same toast.
		progressDialog.cancel();
		CommomUtil.toastShort(this, "失败");
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {
		try {
			detailMomment = (MommentBean) getIntent().getSerializableExtra(
					"bean");
			if (detailMomment == null) {
				// If there is no "position" extra, unboxing the null Integer throws
				// NullPointerException, and an index outside the cached list throws too. The catch
				// below handles both.
				int position = (Integer) getIntent().getSerializableExtra(
						"position");
				detailMomment = MankaApplocation.getInstance().getMommentBeans()
						.get(position);
			}

			if (detailMomment == null) {
				return;
			}
			info = MankaApplocation.getInstance().getUserInfo();
			// Later calls such as publishComment, like and initDelete read info, so the page stops
			// here without a logged-in user.
			if (info == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		editController = new EditController(this, bar_edit,
				new EditController.OnTxtSendLisener() {
					@Override
					public void onSend(String text) {
						// Empty text is ignored, so no request is sent and currentPublishComment
						// keeps its last value.
						if (!TextUtils.isEmpty(text)) {
							currentPublishComment = text;
							publishComment(text);
						}
					}
				});

		momentRequest = new MomentRequest();

		inflater = LayoutInflater.from(this);

		onLoaded();
	}

	protected void publishComment(String text) {
		progressDialog.show();
		momentRequest.publish_comment(this, info.getId(), text,
				detailMomment.getId(), this);
	}

	@Override
	protected String getPageTitle() {
		return "详情";
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_momment_detail;
	}

	@Override
	protected void initListener() {
		findViewById(R.id.layout_btn_like).setOnClickListener(this);
		findViewById(R.id.layout_btn_comment).setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		iv_head.setOnClickListener(this);

		// Touching the scroll area hides the emoji panel, keyboard and edit bar. Returning false
		// lets the scroll view still receive the touch.
		findViewById(R.id.scroll).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// editController stays null when initChild returned early.
				if (editController != null) {
					editController.hideEmojis();
					editController.hideKeyboard();
					bar_edit.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	@Override
	protected void initUI() {
		ImageLoader.getInstance().displayImage(
				URL.fixImgUrl(detailMomment.getHead()), iv_head,
				Util.getRoundDisplayImageOptions());

		// Only the first image is shown. layout_photos is made visible only when at least one
		// image exists.
		if (detailMomment.getImg() != null && detailMomment.getImg().size() > 0) {
			findViewById(R.id.layout_photos).setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					URL.fixImgUrl(detailMomment.getImg().get(0)),
					iv_photo,
					Util.getCacheImageOptions());
		}

		tx_user_name.setText(detailMomment.getNickname());
		tx_time.setText(detailMomment.getDate());
		tx_content
				.setText(SmileUtils.getSmiledText(this, detailMomment
						.getContent()));
		tx_like.setText(detailMomment.getLike_count());
		tx_comments.setText(detailMomment.getComment_count());

		initDelete();

		initComment();
	}

	/**
	 * Builds views for the loaded comments in list order, sharing one set of round image options.
	 */
	private void initComment() {
		List<CommentBean> commentBeans = detailMomment.getComment();
		if (commentBeans != null && commentBeans.size() > 0) {
			DisplayImageOptions displayImageOptions = Util
					.getRoundDisplayImageOptions();
			int size = commentBeans.size();
			for (int i = 0; i < size; i++) {
				CommentBean item = commentBeans.get(i);
				initItemView(item, displayImageOptions);
			}
		}

	}

	/**
	 * 生成一条评论视图并加入评论列表
	 */
	private void initItemView(CommentBean item,
			DisplayImageOptions displayImageOptions) {
		// Inflated with no parent; layout_more.addView below attaches it.
		View v = inflater.inflate(R.layout.item_comment_big, null);
		((TextView) v.findViewById(R.id.tx_comment_name)).setText(item
				.getNickname());
		((TextView) v.findViewById(R.id.tx_comment_content)).setText(SmileUtils
				.getSmiledText(this, item.getContent()));

		ImageView imageView = ((ImageView) v.findViewById(R.id.iv_head_comment));
		imageView.setTag(item.getUser_id());
		imageView.setOnClickListener(onCommentHeadListener);

		ImageLoader.getInstance().displayImage(URL.fixImgUrl(item.getHead()),
				imageView, displayImageOptions);

		layout_more.addView(v);
	}

	private void jumpToPeopleDetail(String goUserId) {
		// A user's own id opens PeopelMomentsActivity with an "id" extra, and any other id opens
		// PeopleDetailActivity with a "data" extra.
		if (goUserId.equals(MankaApplocation.getInstance().getUserInfo()
				.getId())) {
			JumpToMeCenter();
		} else {
			Intent index = new Intent(this, PeopleDetailActivity.class);
			index.putExtra("data", goUserId);
			startActivity(index);
		}
	}

	public void JumpToMeCenter() {
		Intent intent = new Intent(this, PeopelMomentsActivity.class);
		intent.putExtra("id", MankaApplocation.getInstance().getUserInfo()
				.getId());
		startActivity(intent);
	}

	private void initDelete() {
		// The delete button is shown and wired only when the moment's author is the current user.
		if (detailMomment.getUser_id().equals(info.getId())) {
			tx_delete.setVisibility(View.VISIBLE);
			tx_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog.show();
					// A separate request with its own callback, so delete results never reach this
					// activity's OnRequestSucced.
					new MomentRequest().delete(MommentDetailActivity.this,
							info.getId(), detailMomment.getId(),
							new IRequestCallBack() {

								@Override
								public void onRequestFailed(String requestKey,
										Object data) {
									progressDialog.cancel();
									CommomUtil.toastShort(
											MommentDetailActivity.this, "失败");
								}

								@Override
								public void OnRequestSucced(String requestKey,
										Object data) {
									progressDialog.cancel();

									JSONObject jsonObject = (JSONObject) data;
									Bundle bundle = ResponseParser
											.checkStatus(jsonObject);
									CommomUtil
											.toastShort(
													MommentDetailActivity.this,
													bundle.getString("message"));
									if (200 == bundle.getInt(
											"status", 0)) {
										// On success the deleted moment's id is returned with
										// RESULT_OK. The activity is not finished here.
										Intent intent = new Intent();
										intent.putExtra("id",
												detailMomment.getId());
										setResult(RESULT_OK, intent);
									}
								}
							});
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_photo:
			Intent photo = new Intent(this, BigPhotoActivity.class);
			// Passes the raw first image path, without URL.fixImgUrl.
			photo.putExtra("url", detailMomment.getImg().get(0));
			startActivity(photo);
			break;
		case R.id.layout_btn_like:
			like(detailMomment);
			break;
		case R.id.layout_btn_comment:
			clickComment();
			break;
		case R.id.iv_head:
			jumpToPeopleDetail(detailMomment.getUser_id());
			break;
		default:
			break;
		}
	}

	/**
	 * 点击了评论栏
	 */
	private void clickComment() {
		// Hides the emoji panel, shows the edit bar and focuses its input so the user can type a
		// comment.
		editController.hideEmojis();
		bar_edit.setVisibility(View.VISIBLE);
		editController.requestFocus();
	}

	public void like(MommentBean bean) {
		progressDialog.show();
		momentRequest.like(this, info.getId(), bean.getId(), this);
	}

}
