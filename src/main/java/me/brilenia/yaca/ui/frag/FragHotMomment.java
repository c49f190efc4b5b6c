/*
 * A feed fragment that loads a list of moments, shows them in a pull-to-refresh list, and lets the
 * user like, delete and comment on them. Pulling down or refreshing calls requestData, and every
 * server reply comes back through OnRequestSucced, which branches on the request key and updates
 * the adapter in place rather than reloading. The fragment and the inner adapter share userid,
 * which decides whether a row offers delete. They also share currentCommentMommentId, which
 * clickComment sets and which publishComment and the comment-success branch then read.
 * onCreateView must run first, because it creates the request object, the dialog and the adapter
 * that every other method uses.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import me.brilenia.yaca.pojo.MommentBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.BigPhotoActivity2;
import me.brilenia.yaca.ui.EditController;
import me.brilenia.yaca.ui.momment.MommentDetailActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.util.Util;

import org.json.JSONObject;

public class FragHotMomment extends BaseFrag implements IRequestCallBack {
	private MommentAdapter adapter;
	@ViewInject(R.id.ptr_view)
	PullToRefreshListView ptr_view;
	@ViewInject(R.id.bar_bottom)
	View bar_edit;
	private EditController editController;
	private MomentRequest momentRequest;
	private ProgressDialog progressDialog;
	private String currentCommentMommentId = "";
	private String currentPublishComment = "";
	private String userid = "";
	Gson gson = new Gson();

	@Override
	public void onRefresh() {
		try {
			// The list is shown and filled only when Util.checkLogin returns true. An empty
			// adapter triggers a network load, while a filled one is only redrawn. Any exception,
			// including one thrown before onCreateView has injected ptr_view, is caught and
			// printed.
			if (Util.checkLogin(getActivity(), false)) {
				ptr_view.setVisibility(View.VISIBLE);
				if (adapter != null && adapter.getCount() <= 0)
					requestData();
				else if (adapter != null && adapter.getCount() > 0) {
					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		momentRequest = new MomentRequest();
		View content = inflater.inflate(R.layout.frag_moment_hot, null);
		// Fills the @ViewInject fields ptr_view and bar_edit from the inflated layout, so it must
		// run before either field is used below.
		ViewUtils.inject(this, content);

		editController = new EditController(getActivity(), bar_edit,
				new EditController.OnTxtSendLisener() {

					@Override
					public void onSend(String txtStr) {
						// Empty text is ignored. The text is kept in currentPublishComment so that
						// the success branch can add the same text to the list without reloading
						// it.
						if (!TextUtils.isEmpty(txtStr)) {
							currentPublishComment = txtStr;
							publishComment(txtStr);
						}
					}
				});

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.tip_loading));

		// Only pull-down refresh is enabled, which is why onPullUpToRefresh does nothing.
		ptr_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ptr_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		adapter = new MommentAdapter(getActivity());
		ptr_view.setAdapter(adapter);
		// Any touch on the list hides the comment bar. Returning false leaves the event
		// unconsumed, so scrolling and row clicks still work.
		ptr_view.getRefreshableView().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideDditBar();
						return false;
					}
				});

		// Starts the refresh spinner. It is stopped by onRefreshComplete in the moment_hot success
		// branch or in onRequestFailed.
		ptr_view.setRefreshing();
		onRefresh();

		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if (userInfo != null) {
			userid = userInfo.getId();
		}
		return content;
	}

	/**
	 * Sends the comment for the moment recorded by clickComment. The reply arrives in the
	 * moment_publish_comment branch, which cancels the dialog shown here.
	 */
	protected void publishComment(String txtStr) {
		progressDialog.show();
		momentRequest.publish_comment(getActivity(), userid, txtStr,
				currentCommentMommentId, this);
	}

	/**
	 * Nothing is requested when there is no logged-in user. Otherwise userid is refreshed first,
	 * so delete visibility matches the user who made the request.
	 */
	private void requestData() {
		UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
		if (userInfo != null) {
			userid=userInfo.getId();
			momentRequest.moment_hot(getActivity(), userInfo.getId(), this);
		}
	}

	/**
	 * Returns true when the back press was consumed, either by the edit controller or by hiding a
	 * visible comment bar. False lets the host handle it normally.
	 */
	public boolean onBackPress() {
		if (!editController.handleBackPressed()) {
			if (bar_edit.getVisibility() == View.VISIBLE) {
				bar_edit.setVisibility(View.GONE);
				return true;
			}
			return false;
		}
		return true;
	}

	@Override
	public void OnRequestSucced(String requestKey, Object data) {

		if (URL.moment_hot.equals(requestKey)) {
			ptr_view.onRefreshComplete();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.paresMomentList(jsonObject);
			// Only status 200 replaces the list. Other statuses and a null result list leave the
			// current rows untouched.
			if (bundle.getInt("status") == 200) {
				@SuppressWarnings("unchecked")
				List<MommentBean> beans = (List<MommentBean>) bundle
						.getSerializable("results");
				if (beans != null) {
					adapter.setDataList(beans);
				}
			}
		}

		else if (URL.moment_like.equals(requestKey)) {
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);
			if (200 == bundle.getInt("status", 0)) {
				// The reply's "requestExtra" string is matched against moment ids, and that
				// moment's like count is raised locally instead of refetching the list.
				adapter.likeSuccess(jsonObject.optString("requestExtra"));
				CommomUtil.toastShort(getActivity(), "点赞完毕");
			} else {
				CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			}
		}

		else if (URL.moment_delete.equals(requestKey)) {
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.checkStatus(jsonObject);
			// The server message is toasted whatever the status, but the row is removed only on
			// 200.
			CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			if (200 == bundle.getInt("status", 0)) {
				adapter.delete(jsonObject.optString("requestExtra"));
			}
		}

		else if (URL.moment_publish_comment.equals(requestKey)) {
			progressDialog.cancel();
			JSONObject jsonObject = (JSONObject) data;
			Bundle bundle = ResponseParser.paresePublishComment(jsonObject);
			CommomUtil.toastShort(getActivity(), bundle.getString("message"));
			if (200 == bundle.getInt("status", 0)) {
				// Appends the new comment locally, using the stored moment id and text plus the
				// comment id returned by the server. On failure the text stays in the editor so it
				// can be sent again.
				adapter.addComment(currentCommentMommentId,
						currentPublishComment, bundle.getString("id"));
				editController.hideEmojis();
				editController.clearText();
				bar_edit.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		// One handler serves every request kind, so it cannot tell which call failed; the dialog
		// and the refresh spinner are both stopped.
		progressDialog.cancel();
		ptr_view.onRefreshComplete();
		CommomUtil.toastShort(getActivity(), "失败");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 3306 is the request code used when opening MommentDetailActivity. The returned "id"
		// extra names the moment to drop from the list.
		if (requestCode == 3306 && resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("id");
			adapter.delete(id);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Row data and row binding for the list. It also serves as the single click listener for every
	 * row view, with the row position stored in each view's tag.
	 */
	class MommentAdapter extends BaseAdapter implements View.OnClickListener {
		private List<MommentBean> datalist = new ArrayList<MommentBean>();
		private DisplayImageOptions headDisplayImageOptions;
		private DisplayImageOptions defaulDisplayOptions;
		/**
		 * Width in pixels of one photo cell in the three-column grid, set once in the constructor.
		 */
		int gridwidth = 0;

		public MommentAdapter(Context context) {
			headDisplayImageOptions = Util.getRoundDisplayImageOptions();
			defaulDisplayOptions = Util.getCacheImageOptions();
			// width of one cell in a three-column photo grid
			gridwidth = (DeviceUtil.widthPixels - DeviceUtil.dip2px(78) - 30);
			gridwidth = gridwidth / 3;
		}

		/**
		 * Builds a comment from the current user's profile and appends it to the first moment
		 * whose id matches. If no moment matches, nothing changes. An exception, such as a missing
		 * user profile, is caught and printed.
		 */
		public void addComment(String currentCommentMommentId,
				String currentPublishContent, String commentId) {
			try {
				CommentBean bean = new CommentBean();
				bean.setContent(currentPublishContent);
				bean.setId(commentId);
				UserInfo info = MankaApplocation.getInstance().getUserInfo();
				bean.setHead(info.getHead());
				bean.setNickname(info.getNickname());
				bean.setUser_id(info.getId());
				int count = getCount();
				for (int i = 0; i < count; i++) {
					if (currentCommentMommentId.equals(getItem(i).getId())) {
						getItem(i).addComment(bean);
						FragHotMomment.this.adapter.notifyDataSetChanged();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Removes only the first moment with this id and does nothing if none matches. The id must
		 * be non-null. The break is needed because count is stale once a row is removed.
		 */
		public void delete(String id) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (id.equals(getItem(i).getId())) {
					// Index i is a position in datalist, so the row is removed from it.
					datalist.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}

		/**
		 * The like count is held as a string, so "7" becomes "8". A non-numeric count is left
		 * unchanged and the parse error is printed.
		 */
		public void likeSuccess(String id) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				MommentBean bean = getItem(i);
				if (id.equals(bean.getId())) {
					try {
						int like = Integer.parseInt(bean.getLike_count());
						bean.setLike_count("" + (like + 1));
						notifyDataSetChanged();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		/**
		 * Caches view lookups so a recycled row does not call findViewById again for these views.
		 */
		class Holder {
			View btn_more_comment;
			View comment1;
			View comment2;
			ImageView iv_head;
			ImageView iv_photo;
			View layout_btn_comment;

			View layout_btn_like;
			View layout_content;
			LinearLayout layout_more;
			TextView tx_comments;
			TextView tx_content;
			TextView tx_like;
			TextView tx_time;
			TextView tx_user_name;
			View tx_delete;
			LinearLayout layout_grid_photos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MommentBean item = getItem(position);
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_moment, null);
				holder = new Holder();
				holder.btn_more_comment = (View) convertView
						.findViewById(R.id.btn_more_comment);
				holder.layout_content = (View) convertView
						.findViewById(R.id.layout_content);

				holder.layout_more = (LinearLayout) convertView
						.findViewById(R.id.layout_more);
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_photo
						.getLayoutParams();
				layoutParams.width = gridwidth;
				// Gives the single photo a 3:4 width-to-height ratio using integer division first:
				// a 272 px width gives 272 / 3 * 4 = 360, not 362.
				layoutParams.height = gridwidth / 3 * 4;
				holder.iv_photo.setLayoutParams(layoutParams);
				holder.tx_user_name = (TextView) convertView
						.findViewById(R.id.tx_user_name);
				holder.tx_time = (TextView) convertView
						.findViewById(R.id.tx_time);
				holder.tx_content = (TextView) convertView
						.findViewById(R.id.tx_content);
				holder.tx_like = (TextView) convertView
						.findViewById(R.id.tx_like);
				holder.tx_comments = (TextView) convertView
						.findViewById(R.id.tx_comments);

				holder.tx_delete = (View) convertView
						.findViewById(R.id.tx_delete);

				holder.comment1 = (View) convertView
						.findViewById(R.id.comment1);
				holder.comment2 = (View) convertView
						.findViewById(R.id.comment2);
				holder.layout_btn_like = (View) convertView
						.findViewById(R.id.layout_btn_like);
				holder.layout_btn_comment = (View) convertView
						.findViewById(R.id.layout_btn_comment);
				holder.layout_grid_photos = (LinearLayout) convertView
						.findViewById(R.id.layout_grid_photos);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Listeners and position tags are reset on every bind, because a recycled view may
			// have belonged to a different position.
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

			// The showMoreComments flag is set by the adapter's onClick. It is overridden further
			// down when there are fewer than three comments or none.
			if (item.showMoreComments) {
				holder.btn_more_comment.setVisibility(View.GONE);
				holder.layout_more.setVisibility(View.VISIBLE);
			} else {
				holder.btn_more_comment.setVisibility(View.VISIBLE);
				holder.layout_more.setVisibility(View.GONE);
			}
			// Only the owner's moments show delete. INVISIBLE keeps the view's space so the row
			// layout does not shift.
			if (userid.equals(item.getUser_id())) {
				holder.tx_delete.setVisibility(View.VISIBLE);
			} else {
				holder.tx_delete.setVisibility(View.INVISIBLE);
			}

			holder.tx_user_name.setText(item.getNickname());
			holder.tx_time.setText(item.getDate());
			holder.tx_content.setText(SmileUtils.getSmiledText(getActivity(),
					item.getContent()));
			holder.tx_like.setText(item.getLike_count());
			holder.tx_comments.setText(item.getComment_count());
			ImageLoader.getInstance().displayImage(
					URL.fixImgUrl(item.getHead()), holder.iv_head,
					headDisplayImageOptions);

			// Both photo areas are reset before every bind, because a recycled row may still show
			// another moment's photos or grid children.
			holder.iv_photo.setVisibility(View.GONE);
			holder.layout_grid_photos.setVisibility(View.GONE);
			holder.layout_grid_photos.removeAllViews();
			final List<String> images = item.getImg();
			if (images != null && images.size() > 0) {
				// One image uses the large single view, or no photo at all if its url is empty.
				// Two or more images use the grid below.
				if (images.size() == 1) {
					String url = images.get(0);
					if (TextUtils.isEmpty(url)) {
						holder.iv_photo.setVisibility(View.GONE);
					} else {
						holder.iv_photo.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								URL.fixImgUrl(url), holder.iv_photo,
								defaulDisplayOptions);
					}
				} else {
					// Rows = ceil(n / 3). For example, 4 images give 4 / 3 + 1 = 2 rows, and 6
					// images give 6 / 3 + 1 = 3, reduced to 2.
					int lines = images.size() / 3 + 1;
					if (images.size() % 3 == 0) {
						lines = lines - 1;
					}
					holder.layout_grid_photos.setVisibility(View.VISIBLE);
					for (int i = 0; i < lines; i++) {
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						holder.layout_grid_photos.addView(layout, layoutParams);
						for (int j = 0; j < 3; j++) {
							final int pos = i * 3 + j;
							// The last row may be partly filled. With 4 images, row 1 covers
							// positions 3 to 5, but only position 3 exists.
							if (images.size() > pos) {
								final String url = images.get(pos);
								ImageView imageView = new ImageView(
										getActivity());
								LinearLayout.LayoutParams prarams = new LinearLayout.LayoutParams(
										gridwidth, gridwidth);
								imageView.setPadding(5, 5, 5, 5);
								// These grid views get their own listener instead of the
								// adapter's, whose onClick casts the tag to Integer.
								imageView.setTag(url);
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								layout.addView(imageView, prarams);
								ImageLoader.getInstance().displayImage(
										URL.fixImgUrl(url), imageView,
										defaulDisplayOptions);
								imageView
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														getActivity(),
														BigPhotoActivity2.class);
												// Passes the whole image list together with the
												// clicked url.
												intent.putExtra("images",
														(Serializable) images);
												intent.putExtra("url", url);
												startActivity(intent);
											}
										});
							}
						}
					}
				}
			}

			// The first two comments go into the fixed comment1 and comment2 views. Comments from
			// index 2 onward are inflated into layout_more, which is rebuilt on every bind.
			List<CommentBean> commentArray = item.getComment();
			if (commentArray != null && commentArray.size() > 0) {
				final int size = commentArray.size();
				CommentBean commentBean = commentArray.get(0);
				if (commentBean != null) {
					holder.comment1.setVisibility(View.VISIBLE);
					((TextView) holder.comment1
							.findViewById(R.id.tx_comment_name))
							.setText(commentBean.getNickname());
					((TextView) holder.comment1
							.findViewById(R.id.tx_comment_content))
							.setText(SmileUtils.getSmiledText(getActivity(),
									commentBean.getContent()));
					ImageView img = (ImageView) holder.comment1
							.findViewById(R.id.iv_head_comment);
					ImageLoader.getInstance().displayImage(
							URL.fixImgUrl(commentBean.getHead()), img,
							headDisplayImageOptions);
				} else {
					holder.comment1.setVisibility(View.GONE);
				}
				if (size >= 2) {
					CommentBean commentBean2 = commentArray.get(1);
					holder.comment2.setVisibility(View.VISIBLE);
					((TextView) holder.comment2
							.findViewById(R.id.tx_comment_name))
							.setText(commentBean2.getNickname());
					((TextView) holder.comment2
							.findViewById(R.id.tx_comment_content))
							.setText(SmileUtils.getSmiledText(getActivity(),
									commentBean2.getContent()));
					ImageView img = (ImageView) holder.comment2
							.findViewById(R.id.iv_head_comment);
					ImageLoader.getInstance().displayImage(
							URL.fixImgUrl(commentBean2.getHead()), img,
							headDisplayImageOptions);
				} else {
					holder.comment2.setVisibility(View.GONE);
				}
				if (size >= 3) {
					holder.layout_more.removeAllViews();
					for (int i = 2; i < size; i++) {
						CommentBean commentBean3 = commentArray.get(i);
						View layout_more_item = LayoutInflater.from(
								getActivity()).inflate(
								R.layout.item_comment_small, null);
						((TextView) layout_more_item
								.findViewById(R.id.tx_comment_name))
								.setText(commentBean3.getNickname());
						((TextView) layout_more_item
								.findViewById(R.id.tx_comment_content))
								.setText(SmileUtils.getSmiledText(
										getActivity(),
										commentBean3.getContent()));
						ImageView img = (ImageView) layout_more_item
								.findViewById(R.id.iv_head_comment);
						ImageLoader.getInstance().displayImage(
								URL.fixImgUrl(commentBean3.getHead()), img,
								headDisplayImageOptions);
						holder.layout_more.addView(layout_more_item);
					}
				} else {
					// With fewer than three comments there is nothing extra to expand, so the
					// expand button is hidden even after it was tapped.
					holder.layout_more.setVisibility(View.GONE);
					holder.btn_more_comment.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.comment1.setVisibility(View.GONE);
				holder.comment2.setVisibility(View.GONE);
				holder.btn_more_comment.setVisibility(View.GONE);
				holder.layout_more.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Keeps a reference to the passed list rather than a copy, so later deletes change that
		 * list. A null argument is ignored.
		 */
		public void setDataList(List<MommentBean> beans) {
			if (beans != null) {
				datalist = beans;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public MommentBean getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Clicks first hide the comment bar, then read the row position from the Integer tag set
		 * in getView.
		 */
		@Override
		public void onClick(View v) {
			hideDditBar();
			int position = (Integer) v.getTag();
			MommentBean bean = getItem(position);
			switch (v.getId()) {
			case R.id.layout_content:
			case R.id.tx_user_name:
				Intent detail = new Intent(getActivity(),
						MommentDetailActivity.class);
				detail.putExtra("bean", getItem(position));
				// The detail screen's result is handled in onActivityResult, which deletes the
				// returned moment.
				startActivityForResult(detail, 3306);
				break;
			case R.id.iv_photo:
				Intent photo = new Intent(getActivity(),
						BigPhotoActivity.class);
				// Opens the first image, the only one shown in the single-photo view.
				photo.putExtra("url", bean.getImg().get(0));
				startActivity(photo);
				break;
			case R.id.iv_head:
				// Tapping your own avatar does nothing, and other users' avatars open their
				// profile.
				if(!bean.getUser_id().equals(userid)){
					Intent index = new Intent(getActivity(),
							PeopleDetailActivity.class);
					index.putExtra("data", bean.getUser_id());
					startActivity(index);
				}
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
				bean.showMoreComments = true;
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Records which moment the next sent comment belongs to, then opens the comment bar with focus
	 * on the editor.
	 */
	private void clickComment(MommentBean bean) {
		currentCommentMommentId = bean.getId();
		editController.hideEmojis();
		bar_edit.setVisibility(View.VISIBLE);
		editController.requestFocus();
	}

	/**
	 * The dialog shown here is cancelled by the moment_delete success branch or by
	 * onRequestFailed.
	 */
	private void deleteMomment(MommentBean bean) {
		progressDialog.show();
		momentRequest.delete(getActivity(), userid, bean.getId(), this);
	}

	/**
	 * The like result goes to the moment_like branch, which updates the count locally.
	 */
	public void like(MommentBean bean) {
		progressDialog.show();
		momentRequest.like(getActivity(), userid, bean.getId(), this);
	}

	/**
	 * Does nothing until onCreateView has created editController. Otherwise it hides the emoji
	 * panel, the keyboard and the bar together.
	 */
	private void hideDditBar() {
		if (editController != null) {
			editController.hideEmojis();
			editController.hideKeyboard();
			bar_edit.setVisibility(View.GONE);
		}
	}
}
