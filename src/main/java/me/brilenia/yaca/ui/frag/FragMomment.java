/*
 * Shows a login-gated feed of moments and lets the user like, delete, comment on and open them.
 * The list itself lives in the application singleton, and the adapter reads it on every call, so
 * handlers change that shared list and then call notifyDataSetChanged. Every network call goes
 * through MomentRequest with this fragment as callback, so each reply comes back to
 * OnRequestSucced or onRequestFailed, which tell requests apart by URL key. Commenting runs in a
 * fixed order: clickComment records the target moment and opens the edit bar, the send callback
 * stores the text and calls publishComment, and the success reply adds the comment to the list
 * locally. The fields currentCommentMommentId, currentPublishComment and userid carry state
 * between those steps.
 */
package me.brilenia.yaca.ui.frag;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.utils.DeviceUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CommentBean;
import me.brilenia.yaca.pojo.ISelectDialogBean;
import me.brilenia.yaca.pojo.MommentBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.BigPhotoActivity2;
import me.brilenia.yaca.ui.EditController;
import me.brilenia.yaca.ui.EditController.OnTxtSendLisener;
import me.brilenia.yaca.ui.LoginActivity;
import me.brilenia.yaca.ui.me.MeWantGoActivity;
import me.brilenia.yaca.ui.momment.HotMomentsActivity;
import me.brilenia.yaca.ui.momment.MommentAddActivity;
import me.brilenia.yaca.ui.momment.MommentDetailActivity;
import me.brilenia.yaca.ui.momment.PeopelMomentsActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.util.ISelectDialogCallBack;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.util.Util;

import org.json.JSONObject;

public class FragMomment extends BaseFrag implements OnClickListener,IRequestCallBack {
	
	/**
	 * Shown instead of ptr_view when no user is signed in; onRefresh switches between the two.
	 */
	@ViewInject(R.id.layout_need_login)
	View layout_need_login;
	
	@ViewInject(R.id.btn_login)
	View btn_login;
	
	@ViewInject(R.id.ptr_view)
	PullToRefreshListView ptr_view;
	
	@ViewInject(R.id.iv_more)
	View iv_more;
	
	@ViewInject(R.id.iv_edit)
    View iv_edit;
	
	/**
	 * Bottom comment bar handed to EditController; it is hidden on a list touch, on any adapter
	 * click, on back press and after a comment posts.
	 */
	@ViewInject(R.id.bar_bottom)
    View bar_edit;
	
	/**
	 * One dialog shared by the like, delete and publish-comment requests; each of their replies
	 * cancels it.
	 */
	private ProgressDialog progressDialog;
	
	private EditController editController;
	/**
	 * Sends every request with this fragment as callback, so replies arrive keyed by their URL
	 * constant.
	 */
	private MomentRequest momentRequest;
	
	private MommentAdapter adapter;
	
	/**
	 * Checks login again on each call. An empty list triggers a load, while a non-empty one is
	 * only redrawn. Any exception, such as one from a view that is still null, is printed and
	 * swallowed.
	 */
	@Override
	public void onRefresh() {
		try {
			if (Util.checkLogin(getActivity(), false)) {
				layout_need_login.setVisibility(View.GONE);
				ptr_view.setVisibility(View.VISIBLE);
				// The adapter counts the application-wide list, so moments kept there from an
				// earlier load count as loaded and no request is sent.
				if(null!=adapter&&adapter.getCount()<=0){
					//广场
					requestData();
				}else if(null!=adapter&&adapter.getCount()>0){
					adapter.notifyDataSetChanged();
				}
			}else{
				layout_need_login.setVisibility(View.VISIBLE);
				ptr_view.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created first because onRefresh at the end of this method may call requestData, which
		// uses it.
		momentRequest = new MomentRequest();
		View content = inflater.inflate(R.layout.frag_moment, null);
		// Fills the @ViewInject fields from the inflated layout; every view field is null until
		// this runs.
		ViewUtils.inject(this,content);
		// The text is stored before sending so the success handler can add it to the list without
		// reading it back from the server; empty text is ignored.
		this.editController = new EditController(getActivity(),this.bar_edit, new OnTxtSendLisener() {
			@Override
			public void onSend(String text) {
				if (!TextUtils.isEmpty(text)) {
					currentPublishComment = text;
					publishComment(text);
				}
			}
		});
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));
		iv_more.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		// Only pull-down refresh is enabled, and onPullUpToRefresh does nothing.
		ptr_view.setMode(Mode.PULL_FROM_START);
		ptr_view.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		adapter = new MommentAdapter(getActivity());
		ptr_view.setAdapter(adapter);
		btn_login.setOnClickListener(this);
		// Any touch on the list closes the comment bar; returning false lets scrolling and item
		// clicks go on as usual.
		ptr_view.getRefreshableView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideDditBar();
				return false;
			}
		});
		// Shows the pull indicator before the first load; the hot-list reply or its failure later
		// clears it with onRefreshComplete.
		ptr_view.setRefreshing();
		onRefresh();
		// Sets userid even when onRefresh only redraws, because getView compares it with each
		// moment's owner.
		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if(userInfo!=null){
			userid = userInfo.getId();
		}
		return content;
	}

	/**
	 * Sends to the moment chosen earlier in clickComment; the reply is handled under the
	 * moment_publish_comment key.
	 */
	protected void publishComment(String text) {
		progressDialog.show();
		momentRequest.publish_comment(getActivity(), userid, text, currentCommentMommentId, this);
	}
	
	/**
	 * Sends nothing without a stored user; otherwise it refreshes userid first, so the request and
	 * the ownership checks use the current account.
	 */
	private void requestData() {
		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if(userInfo!=null){
			this.userid = userInfo.getId();
			momentRequest.moment_hot(getActivity(), userid, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit:
			if(Util.checkLogin(getActivity(), true)){
				Intent add = new Intent(getActivity(), MommentAddActivity.class);
				// Request code 3266 pairs with onActivityResult, where an OK result reloads the
				// list.
				startActivityForResult(add, 3266);
			}
			break;
		case R.id.iv_more:
			onMoreClick();
			break;
		case R.id.btn_login:
			Intent login = new Intent(getActivity(),LoginActivity.class);
			startActivity(login);
			break;
		default:
			break;
		}
	}

	/**
	 * Built lazily once and reused for every later dialog.
	 */
	private List<ISelectDialogBean> list_more;
	private void onMoreClick() {
		if (list_more == null) {
			list_more = new ArrayList<ISelectDialogBean>();
			list_more.add(new ISelectDialogBean() {

				@Override
				public String getMainInfo() {
					return "广场";
				}
			});
			list_more.add(new ISelectDialogBean() {

				@Override
				public String getMainInfo() {
					return "足迹";
				}
			});
		}
		Util.setlectDialog(getActivity(), list_more, "选择", new ISelectDialogCallBack() {

			@Override
			public void onSelected(ISelectDialogBean selectDialogBean) {
				// The selection is matched by its label text, so these strings must stay identical
				// to the ones returned by getMainInfo above. Footprints are the user's own, so they
				// ask for a sign-in first, as publishing does.
				if ("足迹".equals(selectDialogBean.getMainInfo())) {
					if (Util.checkLogin(getActivity(), true)) {
						Intent intent = new Intent(getActivity(), MeWantGoActivity.class);
						intent.putExtra("id", MankaApplocation.getInstance().getUserInfo().getId());
						startActivity(intent);
					}
				} else if ("广场".equals(selectDialogBean.getMainInfo())) {
					Intent intent = new Intent(getActivity(), HotMomentsActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Returns true when the press was used: EditController gets it first, then a visible bar is
	 * hidden; false lets the caller handle it.
	 */
	public boolean onBackPress() {
		boolean isProcessed = editController.handleBackPressed();
		if (!isProcessed) {
			if (bar_edit.getVisibility() == View.VISIBLE) {
				bar_edit.setVisibility(View.GONE);
				return true;
			} else {
				return false;
			}

		} else {
			return true;
		}
	}

	/**
	 * Dispatches on the request key. The like and delete branches take the moment id from the
	 * reply's requestExtra field, not from fragment state, so each reply updates the moment it was
	 * sent for.
	 */
	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		if (URL.moment_hot.equals(requestKey)) {
			ptr_view.onRefreshComplete();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.paresMomentList(jsonObject);
			// Any status other than 200 leaves the list unchanged, and no message is shown; the
			// indicator is already completed above.
			if (bundle.getInt("status") == 200) {
				List<MommentBean> beans = (List<MommentBean>) bundle.getSerializable("results");
				if (beans != null) {
					// New beans go into the shared list, and the adapter reads that list, so
					// notifying is enough to show them.
					MankaApplocation.getInstance().addMomments(beans);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (URL.moment_like.equals(requestKey)) {
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);
			// The default of 0 makes a missing status count as a failure.
			if (200 == bundle.getInt("status", 0)) {
				adapter.likeSuccess(jsonObject.optString("requestExtra"));
				CommomUtil.toastShort(getActivity(), "点赞完毕");
			} else {
				CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			}
		} else if(URL.moment_delete.equals(requestKey)){
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);
			// The server message is shown whatever the status.
			CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			if (200 == bundle.getInt("status", 0)) {
				adapter.delete(jsonObject.optString("requestExtra"));
			}
		}else if(URL.moment_publish_comment.equals(requestKey)){
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject)data;
			Bundle bundle = ResponseParser.paresePublishComment(jsonObject);
			CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			if(200==bundle.getInt("status",0)){
				// Uses the target id and text saved at send time, plus the new comment id from the
				// reply; a later clickComment or send overwrites both fields.
				adapter.addComment(currentCommentMommentId,currentPublishComment,bundle.getString("id"));
				editController.hideEmojis();
				editController.clearText();
				bar_edit.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// One handler for every request, so the dialog is cancelled and the pull indicator
		// completed even for requests that never showed them.
		progressDialog.cancel();
		ptr_view.onRefreshComplete();
		CommomUtil.toastShort(getActivity(),"失败");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 3306 comes from the detail screen opened by the adapter; an OK result removes the
		// moment whose id it returns. Code 3266 comes from the add screen and reloads the list
		// with the indicator shown.
		if (requestCode == 3306 && resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("id");
			adapter.delete(id);
		} else if (requestCode == 3266 && resultCode == Activity.RESULT_OK) {
			ptr_view.setRefreshing();
			requestData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds no list of its own: every count and item read goes to the application's moment list.
	 * It also handles clicks for row views, each of which is tagged with its row position.
	 */
	class MommentAdapter extends BaseAdapter implements OnClickListener {

		int gridwidth = 0;
		
		public MommentAdapter(Context context) {
			// Width of one grid cell. For example, with widthPixels 1080 and dip2px(78) returning
			// 234: 1080 - 234 - 30 = 816, then 816 / 3 = 272.
			gridwidth = DeviceUtil.widthPixels - DeviceUtil.dip2px(78) - 30;
			gridwidth /=  3;
		}

		/**
		 * Builds the comment from the signed-in user and appends it to the first moment whose id
		 * matches; with no match nothing changes. Exceptions, such as one from missing user info,
		 * are printed.
		 */
		public void addComment(String currentCommentMommentId, String currentPublishContent,String commentId) {
			try{
				CommentBean bean = new CommentBean();
				bean.setContent(currentPublishContent);
				bean.setId(commentId);
				UserInfo info = MankaApplocation.getInstance().getUserInfo();
				bean.setHead(info.getHead());
				bean.setNickname(info.getNickname());
				bean.setUser_id(info.getId());
				int count = this.getCount();
				for (int i = 0;i<count;i++) {
					if(currentCommentMommentId.equals(getItem(i).getId())){
						getItem(i).addComment(bean);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * Removes only the first match, by its index in the shared list; id must not be null.
		 */
		public void delete(String id) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (id.equals(getItem(i).getId())) {
					MankaApplocation.getInstance().removeMomment(i);
					notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * Adds one to the first matching moment's count, stored as text: "12" becomes "13". A
		 * non-numeric count is left unchanged.
		 */
		public void likeSuccess(String id) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				MommentBean bean = getItem(i);
				if (id.equals(bean.getId())) {
					try {
						int like = Integer.parseInt(bean.getLike_count());
						like++;
						bean.setLike_count(like + "");
						notifyDataSetChanged();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		/**
		 * Built once per adapter: round options for avatars, cached options for photos.
		 */
		private DisplayImageOptions headDisplayImageOptions = Util.getRoundDisplayImageOptions();
		private DisplayImageOptions defaulDisplayOptions = Util.getCacheImageOptions();
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final MommentBean item = getItem(position);
			final Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_moment, null);
				holder = new Holder();
				holder.btn_more_comment = convertView.findViewById(R.id.btn_more_comment);
				holder.layout_content = convertView.findViewById(R.id.layout_content);
				holder.layout_more = (LinearLayout) convertView.findViewById(R.id.layout_more);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				// Size is set only when the row is first inflated. Integer division runs first:
				// with gridwidth 272, the height is 272 / 3 * 4 = 90 * 4 = 360.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.iv_photo.getLayoutParams();
				layoutParams.width = gridwidth;
				layoutParams.height = gridwidth / 3 * 4;
				holder.iv_photo.setLayoutParams(layoutParams);
				holder.tx_user_name = (TextView) convertView.findViewById(R.id.tx_user_name);
				holder.tx_time = (TextView) convertView.findViewById(R.id.tx_time);
				holder.tx_content = (TextView) convertView.findViewById(R.id.tx_content);
				holder.tx_like = (TextView) convertView.findViewById(R.id.tx_like);
				holder.tx_comments = (TextView) convertView.findViewById(R.id.tx_comments);
				holder.tx_delete = convertView.findViewById(R.id.tx_delete);
				holder.comment1 = convertView.findViewById(R.id.comment1);
				holder.comment2 = convertView.findViewById(R.id.comment2);
				holder.layout_btn_like = convertView.findViewById(R.id.layout_btn_like);
				holder.layout_btn_comment = convertView.findViewById(R.id.layout_btn_comment);
				holder.layout_grid_photos = (LinearLayout) convertView.findViewById(R.id.layout_grid_photos);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Tags are reset on each bind because a recycled row may now stand for another
			// position, which onClick reads back.
			holder.layout_btn_like.setOnClickListener(this);
			holder.layout_btn_like.setTag(position);
			holder.layout_btn_comment.setOnClickListener(this);
			holder.layout_btn_comment.setTag(position);
			holder.btn_more_comment.setOnClickListener(this);
			holder.btn_more_comment.setTag(position);
			holder.layout_content.setOnClickListener(this);
			holder.layout_content.setTag(position);
			holder.iv_head.setOnClickListener(this);
			holder.iv_head.setTag(position);
			holder.tx_user_name.setOnClickListener(this);
			holder.tx_user_name.setTag(position);
			holder.tx_delete.setOnClickListener(this);
			holder.tx_delete.setTag(position);
			holder.iv_photo.setOnClickListener(this);
			holder.iv_photo.setTag(position);
			// showMoreComments is stored on the bean, so the expanded state survives recycling and
			// scrolling.
			if (item.showMoreComments) {
				holder.btn_more_comment.setVisibility(View.GONE);
				holder.layout_more.setVisibility(View.VISIBLE);
			} else {
				holder.btn_more_comment.setVisibility(View.VISIBLE);
				holder.layout_more.setVisibility(View.GONE);
			}
			// Only the owner's moments show delete; INVISIBLE keeps the space it takes in the
			// layout.
			if(userid.equals(item.getUser_id())){
				holder.tx_delete.setVisibility(View.VISIBLE);
			}else{
				holder.tx_delete.setVisibility(View.INVISIBLE);
			}
			holder.tx_user_name.setText(item.getNickname());
			holder.tx_time.setText(item.getDate());
			holder.tx_content.setText(SmileUtils.getSmiledText(getActivity(), item.getContent()));
			holder.tx_like.setText(item.getLike_count());
			holder.tx_comments.setText(item.getComment_count());
			ImageLoader.getInstance().displayImage(URL.fixImgUrl(item.getHead()), holder.iv_head,
					headDisplayImageOptions);
			// 请求图片
			holder.iv_photo.setVisibility(View.GONE);
			holder.layout_grid_photos.setVisibility(View.GONE);
			holder.layout_grid_photos.removeAllViews();
			final List<String> images = item.getImg();
			if (images != null && images.size() > 0) {
				// A single image uses the fixed-size iv_photo, and an empty url hides it; two or
				// more use the grid.
				if (images.size() == 1) {
					String url = images.get(0);
					if (TextUtils.isEmpty(url)) {
						holder.iv_photo.setVisibility(View.GONE);
					} else {
						holder.iv_photo.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), holder.iv_photo, defaulDisplayOptions);
					}
				}else{
					// Row count is n / 3 rounded up: 4 images give 4/3 + 1 = 2 rows, and 6 give
					// 6/3 + 1 = 3, minus 1 = 2.
					int lines = images.size()/3+1;
					if(images.size()%3==0){
						lines-=1;
					}
					holder.layout_grid_photos.setVisibility(View.VISIBLE);
					for (int i = 0; i < lines; i++) {
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						holder.layout_grid_photos.addView(layout, layoutParams);
						for (int j = 0; j < 3; j++){
							// Fills the grid row by row; the last row stops early, so 4 images put
							// one cell in the second row.
							int pos = i*3+j;
							if(images.size()>pos){
								final String url = images.get(pos);
								ImageView imageView = new ImageView(getActivity());
								LinearLayout.LayoutParams prarams = new LinearLayout.LayoutParams(gridwidth, gridwidth);
								imageView.setPadding(5,5,5,5);
								imageView.setTag(url);
								imageView.setScaleType(ScaleType.CENTER_CROP);
								layout.addView(imageView,prarams);
								ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), imageView, defaulDisplayOptions);
								// Grid cells carry url tags, not positions, so they get their own
								// listener instead of the adapter's onClick; each opens the full
								// image list at the tapped url.
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), BigPhotoActivity2.class);
										intent.putExtra("images", (Serializable) images);
										intent.putExtra("url", url);
										startActivity(intent);
									}
								});
							}
						}
					}
				}
			} 
			// The first two comments fill fixed slots, and the rest are inflated into layout_more,
			// which stays hidden until expanded.
			final List<CommentBean> commentArray = item.getComment();
			if (commentArray != null && commentArray.size() > 0) {
				int size = commentArray.size();
				CommentBean commentBean1 = commentArray.get(0);
				if (commentBean1 != null) {
					holder.comment1.setVisibility(View.VISIBLE);
					((TextView) holder.comment1.findViewById(R.id.tx_comment_name)).setText(commentBean1.getNickname());
					((TextView) holder.comment1.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(getActivity(),commentBean1.getContent()));
					ImageView imageView = ((ImageView) holder.comment1.findViewById(R.id.iv_head_comment));
					// The commenter's id is stored as the tag that onCommentHeadListener reads.
					imageView.setTag(commentBean1.getUser_id());
					imageView.setOnClickListener(onCommentHeadListener);
					ImageLoader.getInstance().displayImage(URL.fixImgUrl(commentBean1.getHead()), imageView,headDisplayImageOptions);
				} else {
					holder.comment1.setVisibility(View.GONE);
				}

				if (size >= 2) {
					CommentBean commentBean2 = commentArray.get(1);
					holder.comment2.setVisibility(View.VISIBLE);
					((TextView) holder.comment2.findViewById(R.id.tx_comment_name)).setText(commentBean2.getNickname());
					((TextView) holder.comment2.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(getActivity(),commentBean2.getContent()));
					ImageView imageView = ((ImageView) holder.comment2.findViewById(R.id.iv_head_comment));
					imageView.setTag(commentBean2.getUser_id());
					imageView.setOnClickListener(onCommentHeadListener);
					ImageLoader.getInstance().displayImage(URL.fixImgUrl(commentBean2.getHead()), imageView,headDisplayImageOptions);
				} else {
					holder.comment2.setVisibility(View.GONE);
				}
				if (size >= 3) {
					// Cleared before refilling because a recycled row keeps its old comment views.
					holder.layout_more.removeAllViews();
					for (int i = 2; i < size; i++) {
						CommentBean bean = commentArray.get(i);
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_small, null);
						((TextView) view.findViewById(R.id.tx_comment_name)).setText(bean.getNickname());
						((TextView) view.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(getActivity(),bean.getContent()));
						ImageView imageView = ((ImageView) view.findViewById(R.id.iv_head_comment));
						imageView.setTag(bean.getUser_id());
						imageView.setOnClickListener(onCommentHeadListener);
						ImageLoader.getInstance().displayImage(URL.fixImgUrl(bean.getHead()), imageView,headDisplayImageOptions);
						holder.layout_more.addView(view);
					}
				} else {
					// With fewer than three comments there is nothing to expand, whatever
					// showMoreComments says; INVISIBLE keeps the button's space.
					holder.layout_more.setVisibility(View.GONE);
					holder.btn_more_comment.setVisibility(View.INVISIBLE);
				}
			} else {
				// No comments hides both slots, the expand button and the extra list.
				holder.comment1.setVisibility(View.GONE);
				holder.comment2.setVisibility(View.GONE);
				holder.btn_more_comment.setVisibility(View.GONE);
				holder.layout_more.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Shared by every comment avatar; the tag must be the commenter's id string.
		 */
		OnClickListener onCommentHeadListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userId = (String) v.getTag();
				jumpToPeopleDetail(userId);
			}
		};
		
		@Override
		public void onClick(View v) {
			// The comment bar closes on every row click before the position is read from the tag.
			hideDditBar();
			final int position = (Integer) v.getTag();
			final MommentBean bean = getItem(position);
			switch (v.getId()) {
			case R.id.layout_content:
			case R.id.tx_user_name:
				Intent detail = new Intent(getActivity(), MommentDetailActivity.class);
				// The detail screen gets a position in the shared list, not an id; its result
				// comes back under code 3306.
				detail.putExtra("position", position);
				startActivityForResult(detail, 3306);
				break;
			case R.id.iv_photo:
				Intent photo = new Intent(getActivity(), BigPhotoActivity.class);
				// Only iv_photo uses this branch, and it is visible only for single-image moments,
				// so the first image is the right one.
				photo.putExtra("url", bean.getImg().get(0));
				startActivity(photo);
			break;
			case R.id.iv_head:
				String goUserId = bean.getUser_id();
				jumpToPeopleDetail(goUserId);
				break;
			case R.id.tx_delete:
				deleteMomment(bean);
				break;
			case R.id.layout_btn_like:
				like(bean);
				break;
			case R.id.layout_btn_comment:
				clickComment(bean);
				break;
			case R.id.btn_more_comment:
				// The button is hidden once this flag is set, so the row stays expanded.
				bean.showMoreComments = true;
				notifyDataSetChanged();
				break;
			}
		}

		/**
		 * The current user's own id opens the own-moments screen; any other id opens the profile
		 * screen with the id under "data". goUserId must not be null.
		 */
		private void jumpToPeopleDetail(String goUserId) {
			if(goUserId.equals(userid)){
				//我的发表
				JumpToMeCenter();
			}else{
				Intent index = new Intent(getActivity(), PeopleDetailActivity.class);
				index.putExtra("data", goUserId);
				startActivity(index);
			}
		}


		@Override
		public int getCount() {
			// Read fresh on every call so changes to the shared list show after a notify.
			return MankaApplocation.getInstance().getMommentBeans().size();
		}

		@Override
		public MommentBean getItem(int position) {
			return MankaApplocation.getInstance().getMommentBeans().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; the adapter has no stable ids.
			return position;
		}

		/**
		 * Caches a row's child views so findViewById runs only when the row is inflated.
		 */
		class Holder {
			View comment1;
			View comment2;
			ImageView iv_head;
			TextView tx_user_name;
			TextView tx_time;
			TextView tx_content;
			ImageView iv_photo;
			TextView tx_like;
			TextView tx_comments;
			View tx_delete;
			View btn_more_comment;
			LinearLayout layout_more;
			View layout_btn_like;
			View layout_btn_comment;
			LinearLayout layout_grid_photos;
			View layout_content;
		}

		
	}

	public void JumpToMeCenter() {
		Intent intent = new Intent(getActivity(),PeopelMomentsActivity.class);
		// Uses the stored user's id, not userid, so it needs user info to be present.
		intent.putExtra("id", MankaApplocation.getInstance().getUserInfo().getId());
		startActivity(intent);
	}
	
	/**
	 * Set by clickComment and read by publishComment and the success handler; it stays "" until a
	 * comment button is clicked.
	 */
	private String currentCommentMommentId ="";
	private String currentPublishComment ="";
	/**
	 * Refreshed from the stored user in onCreateView and requestData; getView and
	 * jumpToPeopleDetail compare against it, and every request sends it.
	 */
	private String userid = "";
	private void clickComment(MommentBean bean) {
		this.currentCommentMommentId = bean.getId();
		// Emojis are hidden before the bar opens, so the bar shows with text input focused.
		editController.hideEmojis();
		bar_edit.setVisibility(View.VISIBLE);
		editController.requestFocus();
	}

	/**
	 * The moment leaves the list only after a success reply under moment_delete.
	 */
	private void deleteMomment(MommentBean bean) {
		progressDialog.show();
		momentRequest.delete(getActivity(), userid, bean.getId(), this);
	}
	
	/**
	 * The count rises only after a success reply under moment_like.
	 */
	public void like(MommentBean bean) {
		progressDialog.show();
		momentRequest.like(getActivity(), userid, bean.getId(), this);
	}

	Gson gson = new Gson();
	
	private void hideDditBar() {
		// Does nothing until onCreateView has created editController; otherwise it closes the
		// emoji panel, the keyboard and the bar.
		if (editController != null) {
			editController.hideEmojis();
			editController.hideKeyboard();
			bar_edit.setVisibility(View.GONE);
		}
	}
}
