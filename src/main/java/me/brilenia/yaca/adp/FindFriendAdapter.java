/*
 * Lists users found by a friend search, each with avatar, nickname, tags, location and an action
 * icon. The icon has three states: already a friend, request sent through this adapter, or
 * addable. Sent requests are tracked by chat username in addedIds. Tapping an addable icon sends a
 * friend request under a shared progress dialog. A status of 200 records the username and redraws
 * the list so the icon turns to the sent state.
 */
package me.brilenia.yaca.adp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.R;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.TagsView;

import org.json.JSONObject;

public class FindFriendAdapter extends AbstracAdapter<UserDetail> implements
		View.OnClickListener {
	/**
	 * Current user's id, sent as the requester in each friend request.
	 */
	private String user_id;
	private ProgressDialog progressDialog;
	/**
	 * Held in memory only, so a new adapter shows earlier requests as addable again.
	 */
	private List<String> addedIds = new ArrayList<String>();
	private boolean showDistance = false;
	DisplayImageOptions options = Util.getRoundDisplayImageOptions();

	public FindFriendAdapter(Context context, List<UserDetail> list,
			String user_id) {
		super(context, list);
		this.user_id = user_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(R.layout.item_find_friend);
			Holder holder = new Holder();
			holder.tx_location = (TextView) convertView
					.findViewById(R.id.tx_location);
			holder.tx_user_name = (TextView) convertView
					.findViewById(R.id.tx_user_name);
			holder.tags_views = (TagsView) convertView
					.findViewById(R.id.tags_views);
			holder.tags_views.setMaxLength(5);
			holder.iv_action = (ImageView) convertView
					.findViewById(R.id.iv_action);
			holder.iv_user_head = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();

		UserDetail info = getItem(position);

		// Distance is in meters and is shown only when enabled and non-empty. Otherwise, or when
		// it is not a number, the city is shown.
		if (showDistance && !TextUtils.isEmpty(info.getDistance())) {
			try {
				int distance_meter = Integer.parseInt(info.getDistance());
				// Above 1000 m the distance becomes km with one decimal, truncated: 1234 gives
				// 1234/100 = 12, then 12/10. = 1.2 km. Exactly 1000 still shows "1000m".
				if (distance_meter > 1000) {
					double distance_km = distance_meter / 100 / 10.;
					holder.tx_location.setText(distance_km + "km");
				} else {
					holder.tx_location.setText(distance_meter + "m");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				holder.tx_location.setText(info.getCity());
			}
		} else {
			holder.tx_location.setText(info.getCity());
		}
		holder.tx_user_name.setText(info.getNickname());
		ImageLoader.getInstance().displayImage(
				URL.fixImgUrl(info.getHead()), holder.iv_user_head, options);
		// An isfriend value of "1" shows the delete icon; onClick sends nothing for these rows.
		if ("1".equals(info.getIsfriend())) {
			// friend delete
			holder.iv_action.setImageResource(R.drawable.btn_action_delete);
		} else if (addedIds.contains(info.getChat_username())) {
			holder.iv_action.setImageResource(R.drawable.btn_action_ok);
		} else {
			holder.iv_action.setImageResource(R.drawable.btn_action_add);
		}
		// The position is kept in the tag so onClick can find the item of a recycled row.
		holder.iv_action.setTag(position);
		holder.iv_action.setOnClickListener(this);
		initTags(info, holder);
		return convertView;
	}

	private void initTags(UserDetail info, Holder holder) {
		holder.tags_views.setTags(Util.turnTagToList(info.getTag()));
	}

	@Override
	public void onClick(View v) {
		if (R.id.iv_action == v.getId()) {
			int position = (Integer) v.getTag();
			final UserDetail info = getItem(position);
			// No request is sent for friends or for users already requested through this adapter.
			if (!"1".equals(info.getIsfriend())
					&& !addedIds.contains(info.getChat_username())) {
				// do add
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(context);
					progressDialog.setMessage(context
							.getString(R.string.tip_sending_request));
				}
				progressDialog.show();
				new FriendRequest().friend_add_request(context, user_id,
						info.getChat_username(), "加个好友吧", "4",
						new IRequestCallBack() {

							@Override
							public void onRequestFailed(String requestKey,
									Object data) {
								progressDialog.cancel();
								CommomUtil.toastShort(context,
										R.string.tip_load_failed);
							}

							@Override
							public void OnRequestSucced(String requestKey,
									Object data) {
								progressDialog.cancel();
								Bundle response = ResponseParser
										.checkStatus((JSONObject) data);
								// The status and message come from the bundle that ResponseParser
								// builds from the JSON reply.
								if (response.getInt("status") == 200) {
									addedIds.add(info.getChat_username());
									notifyDataSetChanged();
								} else {
									CommomUtil.toastShort(context,
											response.getString("message"));
								}
							}
						});
			}
		}
	}

	public boolean isShowDistance() {
		return showDistance;
	}

	/**
	 * Takes effect on the next getView; the setter does not refresh the list itself.
	 */
	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	class Holder {
		ImageView iv_user_head;
		TextView tx_user_name;
		ImageView iv_action;
		TextView tx_location;
		TagsView tags_views;
	}

}
