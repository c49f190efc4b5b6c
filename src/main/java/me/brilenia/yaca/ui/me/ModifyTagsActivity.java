/*
 * Lets the logged-in user edit their profile tags and save them. initChild parses the stored tag
 * string into myTags, shows it in the TagsView and requests hot and normal tag suggestions.
 * OnRequestSucced builds one adapter per grid, each handed myTags. Tapping a grid item toggles
 * that tag, the submit button adds typed text, and tapping a shown tag asks before deleting it;
 * every change goes through freshTags. The right title-bar text sends the joined list to the
 * server and, on status 200, stores it in the cached user info and sets RESULT_OK.
 */
package me.brilenia.yaca.ui.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.TagsAdapter;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.MeRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.util.Util;
import me.brilenia.yaca.widget.TagsView;

import org.json.JSONObject;

public class ModifyTagsActivity extends BaseActivity {

	@ViewInject(R.id.btn_submit)
	View btn_submit;
	@ViewInject(R.id.et_customize)
	EditText et_customize;
	@ViewInject(R.id.tags_view)
	TagsView tags_view;
	@ViewInject(R.id.layout_hot)
	View layout_hot;
	@ViewInject(R.id.layout_normal)
	View layout_normal;
	@ViewInject(R.id.grid_hot)
	GridView grid_hot;
	@ViewInject(R.id.grid_normal)
	GridView grid_normal;

	@ViewInject(R.id.tx_base_right)
	TextView tx_base_right;

	LinearLayout cantainer = null;

	private UserInfo info;
	private MeRequest meRequest;

	/**
	 * The user's current, unsaved tags. initTags replaces this with a new list, so the adapters
	 * must be handed the new reference after each change.
	 */
	private List<String> myTags = new ArrayList<String>();
	private TagsAdapter normalAdapter;
	private TagsAdapter hotAdapter;

	@Override
	public void OnRequestSucced(String requestKey, Object data) {
		// Only the suggestion request is handled here; the save request has its own callback in
		// saveTags.
		if (URL.tags.equals(requestKey)) {
			JSONObject jsonObject = (JSONObject) data;
			if (200 == ResponseParser.checkStatus(jsonObject).getInt(
					"status")) {
				JSONObject result = jsonObject
						.optJSONObject("results");
				// Both suggestion lists arrive as single strings and are split by
				// Util.turnTagToList, the same parser used for the user's own tags.
				String hot = result.optString("hot");
				String normal = result.optString("normal");
				hotAdapter = new TagsAdapter(this,
						Util.turnTagToList(hot), true);
				normalAdapter = new TagsAdapter(this,
						Util.turnTagToList(normal), false);
				// Both adapters get the current myTags; freshTags passes the list again each time
				// myTags is replaced.
				hotAdapter.setTags(myTags);
				normalAdapter.setTags(myTags);
				grid_hot.setAdapter(hotAdapter);
				grid_normal

				.setAdapter(normalAdapter);
				onLoaded();
			} else {
				onLoadFailed("获取热门标签失败");
			}
		}
	}

	@Override
	public void onRequestFailed(String requestKey, Object data) {
		if (URL.tags.equals(requestKey)) {
			onLoadFailed("获取热门标签失败");
		}
	}

	@Override
	protected int getContentRes() {
		return R.layout.act_tags;
	}

	@Override
	protected void initChild(Bundle savedInstanceState) {

		info = MankaApplocation.getInstance().getUserInfo();
		// All setup depends on a logged-in user. Without one, meRequest stays null and myTags empty.
		if (info != null) {
			tx_base_right.setVisibility(View.VISIBLE);
			tx_base_right.setText("保存");
			// With no stored tag, myTags stays the empty list it starts as.
			if (!TextUtils.isEmpty(info.getTag())) {
				initTags(info.getTag());
			}
			// A tap toggles membership: a tag not in myTags is appended and one already present is
			// removed, so tapping the same item twice leaves myTags as it was.
			grid_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String hot = hotAdapter.getItem(position);
							if (!myTags.contains(hot)) {
								myTags.add(hot);
							} else {
								myTags.remove(hot);
							}
							// The list is joined and reparsed so that the TagsView and both
							// adapters show the same new list.
							freshTags(Util.turnListToString(myTags));
						}
					});
			grid_normal
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String normal = normalAdapter
									.getItem(position);
							if (!myTags.contains(normal)) {
								myTags.add(normal);
							} else {
								myTags.remove(normal);
							}
							freshTags(Util.turnListToString(myTags));
						}
					});
			// saveTags reuses this same MeRequest for the save call.
			meRequest = new MeRequest();
			// The answer arrives in OnRequestSucced or onRequestFailed above, which fill the grids
			// or report the failure.
			meRequest.tags(this, info.getId(), this);
			tags_view.setOnTagClickListner(new TagsView.onTagClickListener() {

				@Override
				public void onClick(String tag) {
					ModifyTagsActivity.this.showDeleteDialog(tag);
				}

			});
		}

	}

	/**
	 * Each change round-trips through the string form: initTags swaps myTags for a newly parsed
	 * list, so both adapters are handed the new list again afterwards. Both adapters exist only
	 * once the hot-tag request has succeeded; until then the grids are not touched.
	 */
	protected void freshTags(String tagText) {
		initTags(tagText);
		if (hotAdapter != null) {
			hotAdapter.setTags(myTags);
			normalAdapter.setTags(myTags);
		}
	}

	protected void showDeleteDialog(final String tag) {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tag is removed by value, and freshTags then rebuilds the view from
						// the joined list.
						myTags.remove(tag);
						ModifyTagsActivity.this.freshTags(Util.turnListToString(myTags));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setTitle("删除标签")
				.setMessage("确定要删除标签    " + tag + "    吗？")
				.create();
		alertDialog.show();
	}

	@Override
	protected void initListener() {
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because the input is trimmed, text made only of spaces counts as empty. The
				// duplicate check is exact: typing "abc" when "abc" is already a tag shows a toast
				// instead of adding it.
				String newTag = et_customize.getText().toString().trim();
				if (TextUtils.isEmpty(newTag)) {
					CommomUtil.toastShort(ModifyTagsActivity.this, "标签不能为空");
				} else {
					if (myTags.contains(newTag)) {
						CommomUtil.toastShort(ModifyTagsActivity.this, "你已经有这个标签了");
					} else {
						myTags.add(newTag);
						// The field is cleared only when a tag is accepted, so rejected text stays
						// in place for editing.
						et_customize.setText("");
						ModifyTagsActivity.this.freshTags(Util.turnListToString(myTags));
					}
				}
			}
		});
		tx_base_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyTagsActivity.this.saveTags();
			}
		});
	}

	private void saveTags() {
		progressDialog.show();
		// The joined string is captured before the call, so the cache gets exactly the string that
		// was sent, even if myTags changes while the request is pending.
		final String requestTag = Util.turnListToString(myTags);
		meRequest.tags_save(this, info.getId(), requestTag,
				new IRequestCallBack() {

					@Override
					public void onRequestFailed(String requestKey, Object data) {
						progressDialog.cancel();
						CommomUtil.toastShort(ModifyTagsActivity.this,
								"保存失败，请稍后重试");
					}

					@Override
					public void OnRequestSucced(String requestKey, Object data) {
						progressDialog.cancel();
						JSONObject jsonObject = (JSONObject) data;
						// The server message is shown as a toast for every answer; when the status
						// is not 200, a second, fixed failure toast follows.
						Bundle bundle = ResponseParser.checkStatus(jsonObject);
						CommomUtil.toastShort(ModifyTagsActivity.this,
								bundle.getString("message"));
						if (200 == bundle.getInt("status")) {
							// 更新本地缓存
							MankaApplocation.getInstance().getUserInfo()
									.setTag(requestTag);
							// The caller learns that the tags changed, but the activity stays
							// open.
							setResult(RESULT_OK);
						} else {
							CommomUtil.toastShort(ModifyTagsActivity.this,
									"保存失败，请稍后重试");
						}
					}

				});
	}

	@Override
	protected void initUI() {

	}

	private void initTags(String tag) {
		// A new list replaces myTags instead of the old one being edited in place, and the
		// TagsView is given that new list.
		myTags = Util.turnTagToList(tag);
		tags_view.setTags(myTags);
	}

	@Override
	protected String getPageTitle() {
		return "标签";
	}

}
