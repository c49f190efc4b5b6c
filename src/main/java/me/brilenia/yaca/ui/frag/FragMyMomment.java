/*
 * Shows a pull-to-refresh list of moments fetched for the logged-in user and the id held in
 * getUserId, and lets the user like, delete and comment on them. Every network call goes through
 * one MomentRequest with this fragment as callback, and OnRequestSucced branches on the request
 * URL to update the inner adapter. Comments are two-step: clickComment records the target moment
 * and opens the edit bar, then the bar's send callback records the text and publishes it. Both
 * values are read back when the response arrives, so they must be unchanged until then. A shared
 * ProgressDialog is shown before like, delete and comment requests and cancelled in either
 * callback.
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

/**
 * Fragment that owns the list, the reply bar and the request callbacks; the adapter reaches back
 * into its methods and fields (like, clickComment, deleteMomment, userid).
 */
public class FragMyMomment extends BaseFrag implements IRequestCallBack {
    /** 点击的评论按钮所属于的momment里的Id */
    private String currentCommentMommentId = "";
    /**  当前评论的内容*/
    private String currentPublishComment = "";
    /**
     * Id of the logged-in user, refreshed in onCreateView and requestData; it is sent with like,
     * delete and comment requests and compared with each item's user id to decide whether the
     * delete control shows.
     */
    private String userid = "";
    /**
     * Passed unchanged as the third argument of moment_user_list; it must be set through
     * setGetUserId before the first request to have any effect.
     */
    private String getUserId = "";
    private EditController editController;// 回复栏的控制类
    /**
     * Created in onCreateView, so no request method may run before the view exists.
     */
    private MomentRequest momentRequest;
    @ViewInject(R.id.ptr_view)
    PullToRefreshListView ptr_view;
    @ViewInject(R.id.bar_bottom)
    View bar_edit;
    /**
     * Created in onCreateView; callbacks and onRefresh dereference it, so they assume the view has
     * been built.
     */
    private MommentAdapter adapter;
    /**
     * One dialog shared by like, delete and comment; a second request started before the first
     * answers reuses the same dialog.
     */
    private ProgressDialog progressDialog;
    Gson gson=new Gson();
    /**
     * Chooses between a network fetch and a redraw: only when the login check passes, an empty
     * adapter triggers requestData and a non-empty one is just redrawn, so returning to the
     * fragment does not refetch. Any exception is printed and swallowed.
     */
    @Override
    public void onRefresh() {

        try {
            if (Util.checkLogin(getActivity(), false)) {
                ptr_view.setVisibility(View.VISIBLE);
                // 没有数据，从网络获取
                if (adapter != null && adapter.getCount() <= 0) {
                    requestData();
                } else if (adapter != null && adapter.getCount() > 0) {// 已有数据，刷新显示
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the view in a fixed order: field injection must precede any use of ptr_view or
     * bar_edit, and the adapter must be attached before onRefresh runs at the end, since onRefresh
     * reads its count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        momentRequest = new MomentRequest();
        View content = inflater.inflate(R.layout.frag_moment_hot, null);
        ViewUtils.inject(this, content);
        // The send callback stores the text in currentPublishComment before publishing, because
        // the success handler reads that field rather than the response to build the local
        // comment.
        editController = new EditController(getActivity(), bar_edit, new EditController.OnTxtSendLisener() {

            @Override
            public void onSend(String txt) {
                if (!TextUtils.isEmpty(txt)) {
                    currentPublishComment = txt;
                    publishComment(txt);
                }
            }
        });
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.tip_loading));

        // Only pull-down is enabled, so onPullUpToRefresh below is never triggered.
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
        // Any touch on the list closes the reply bar; returning false lets the list still receive
        // the event and scroll.
        ptr_view.getRefreshableView().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDditBar();
                return false;
            }
        });
        onRefresh();
        // userid is also set here so that rows bound before any fetch completes can compare
        // owners.
        UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
        if (userInfo != null) {
            userid = userInfo.getId();
        }
        return content;
    }

    /**
     * Sends the comment against currentCommentMommentId, which clickComment must have set earlier;
     * the dialog stays up until a callback cancels it.
     */
    protected void publishComment(String txt) {
        progressDialog.show();
        momentRequest.publish_comment(getActivity(), userid, txt, currentCommentMommentId, this);
    }

    //获取动态列表
    private void requestData() {
        UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
        if (userInfo != null) {
            userid = userInfo.getId();
            momentRequest.moment_user_list(getActivity(), userInfo.getId(), getUserId, this);
        }
    }

    /**
     * Returns true when the back press was consumed: the edit controller gets the first chance,
     * otherwise a visible reply bar is hidden; false lets the host handle it.
     */
    public boolean onBackPress() {
        if (editController != null && editController.handleBackPressed()) {// 截获返回键
            return true;
        } else if (bar_edit != null && bar_edit.getVisibility() == View.VISIBLE) {
            bar_edit.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Dispatches on the URL that produced the response; each branch parses the JSON and treats
     * status 200 as success.
     */
    @Override
    public void OnRequestSucced(String url, Object data) {

        if (URL.moment_user_list.equals(url)) {

            // Ends the pull indicator before parsing so it stops even when the status is not 200.
            ptr_view.onRefreshComplete();
            JSONObject jo = (JSONObject) data;
            Bundle bundle = ResponseParser.paresMomentList(jo);
            if (bundle.getInt("status") == 200) {
                List<MommentBean> datalist = (List<MommentBean>) bundle.getSerializable("results");
                // A non-200 status leaves the current list untouched.
                adapter.setDataList(datalist);
            }
        } else if (URL.moment_like.equals(url)) {
            progressDialog.cancel();
            JSONObject jo = (JSONObject) data;
            Bundle bundle = ResponseParser.checkStatus(jo);
            if (200 == bundle.getInt("status", 0)) {
                // The liked moment's id is read from the response's requestExtra field and matched
                // against the list to bump its count locally instead of refetching.
                adapter.likeSuccess(jo.optString("requestExtra"));
                CommomUtil.toastShort(getActivity(), "点赞完毕");
            } else {
                CommomUtil.toastShort(getActivity(), bundle.getString("message"));
            }
        } else if (URL.moment_delete.equals(url)) {
            progressDialog.cancel();
            JSONObject jo = (JSONObject) data;
            Bundle bundle = ResponseParser.checkStatus(jo);
            // The server message is shown whether or not the delete succeeded; only status 200
            // removes the row.
            CommomUtil.toastShort(getActivity(), bundle.getString("message"));
            if (200 == bundle.getInt("status", 0)) {
                adapter.delete(jo.optString("requestExtra"));
            }
        } else if (URL.moment_publish_comment.equals(url)) {
            progressDialog.cancel();
            JSONObject jo = (JSONObject) data;
            Bundle bundle = ResponseParser.paresePublishComment(jo);
            CommomUtil.toastShort(getActivity(), bundle.getString("message"));
            if (200 == bundle.getInt("status", 0)) {
                // The new comment is assembled from the stored moment id and text plus the id
                // returned by the server; afterwards the emoji panel and text are cleared and the
                // bar hidden so the next comment starts empty.
                adapter.addComment(currentCommentMommentId, currentPublishComment, bundle.getString("id"));
                editController.hideEmojis();
                editController.clearText();
                bar_edit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles every URL alike: dismisses the dialog and the pull indicator so neither stays stuck,
     * then shows a generic toast.
     */
    @Override
    public void onRequestFailed(String url, Object data) {
        progressDialog.cancel();
        ptr_view.onRefreshComplete();
        CommomUtil.toastShort(getActivity(), "失败");

    }

    /**
     * Pairs with startActivityForResult in the adapter's onClick; an OK result carries the id of a
     * moment to drop from the list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 3306 && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            adapter.delete(id);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 点击评论按钮时候触发
     */
    private void clickComment(MommentBean mommentBean) {
        currentCommentMommentId = mommentBean.getId();
        editController.hideEmojis();
        bar_edit.setVisibility(View.VISIBLE);
        editController.requestFocus();
    }

    /**
     * The row is removed only after a 200 response, in OnRequestSucced.
     */
    private void deleteMomment(MommentBean mommentBean) {
        progressDialog.show();
        momentRequest.delete(getActivity(), userid, mommentBean.getId(), this);
    }

    /**
     * 点击点赞按钮时发送点赞请求
     */
    public void like(MommentBean mommentBean) {
        progressDialog.show();
        momentRequest.like(getActivity(), userid, mommentBean.getId(), this);
    }

    /**
     * Closes emoji panel, keyboard and bar together; it is skipped when editController has not
     * been created yet.
     */
    private void hideDditBar() {
        if (editController != null) {
            editController.hideEmojis();
            editController.hideKeyboard();
            bar_edit.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over the moment list; it also serves as the click listener for every tappable child
     * of every row, using the row position stored in each view's tag.
     */
    class MommentAdapter extends BaseAdapter implements OnClickListener {
        /**
         * Side length in pixels of one cell in the three-column photo grid, computed once in the
         * constructor.
         */
        int gridwidth = 0;
        private List<MommentBean> datalist = new ArrayList<MommentBean>();
        /**
         * Round options for avatars and cached options for photos, built once and reused for every
         * row.
         */
        private DisplayImageOptions headDisplayImageOptions = Util.getRoundDisplayImageOptions();
        private DisplayImageOptions defaulDisplayOptions = Util.getCacheImageOptions();

        public MommentAdapter(Context context) {
            // Takes the screen width, subtracts dip2px(78) and a further 30 pixels, and splits the
            // rest into three columns. Example: width 1080 and dip2px(78) returning 234 gives 1080
            // - 234 - 30 = 816, then 816 / 3 = 272.
            gridwidth = DeviceUtil.widthPixels - DeviceUtil.dip2px(78) - 30;
            gridwidth = gridwidth / 3;
        }

        /**
         * A null list is ignored and the old rows stay; otherwise the adapter keeps the given list
         * reference itself and redraws.
         */
        public void setDataList(List<MommentBean> datalist) {
            if (datalist == null)
                return;
            this.datalist = datalist;
            notifyDataSetChanged();
        }

        /**
         * Builds a comment from the given text and server id plus the stored user's avatar,
         * nickname and id, then appends it to the first moment whose id matches. Any exception,
         * such as when no user info is stored, is printed and nothing is added.
         */
        public void addComment(String momentId, String content, String commentId) {
            try {
                CommentBean commentBean = new CommentBean();
                commentBean.setContent(content);
                commentBean.setId(commentId);
                // 获取个人的信息
                UserInfo userInfo = MankaApplocation.getInstance().getUserInfo();
                commentBean.setHead(userInfo.getHead());
                commentBean.setNickname(userInfo.getNickname());
                commentBean.setUser_id(userInfo.getId());
                // find the momment and add the comment to it
                int count = getCount();
                for (int i = 0; i < count; i++) {
                    if (momentId.equals(getItem(i).getId())) {
                        getItem(i).addComment(commentBean);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Removes only the first matching moment; the break matters because count was read before
         * removal and continuing would index past the shortened list.
         */
        public void delete(String momentId) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (momentId.equals(getItem(i).getId())) {
                    datalist.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * like_count is a string, so it is parsed, incremented and written back: "7" becomes "8".
         * A non-numeric count is left unchanged and nothing is redrawn.
         */
        public void likeSuccess(String momentId) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                MommentBean item = getItem(i);
                if (momentId.equals(item.getId())) {
                    try {
                        int likeCount = Integer.parseInt(item.getLike_count());
                        likeCount++;
                        item.setLike_count(likeCount + "");
                        notifyDataSetChanged();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

        }

        /**
         * Binds one row, reusing a recycled view when given. Everything that depends on the item
         * is reset here on each call, since a recycled row still shows the previous item's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MommentBean item = getItem(position);
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_moment, null);
                holder = new Holder();
                holder.btn_more_comment = convertView.findViewById(R.id.btn_more_comment);
                holder.layout_content = convertView.findViewById(R.id.layout_content);
                holder.layout_more = (LinearLayout) convertView.findViewById(R.id.layout_more);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                // The single-photo view gets the grid cell width and a height of width / 3 * 4
                // with integer division first: 272 / 3 = 90, times 4 gives 360, slightly under a
                // true 3:4 ratio.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iv_photo.getLayoutParams();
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
            // Listeners and position tags are set on every bind, not only at inflation, because a
            // recycled view may now stand for a different position.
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

            // This default is overridden further down when the item has fewer than three comments.
            if (item.showMoreComments) {
                holder.btn_more_comment.setVisibility(View.GONE);
                holder.layout_more.setVisibility(View.VISIBLE);
            } else {
                holder.btn_more_comment.setVisibility(View.VISIBLE);
                holder.layout_more.setVisibility(View.GONE);
            }
            // The delete control is INVISIBLE rather than GONE for others' moments, so it keeps
            // its space in the layout.
            if (userid.equals(item.getUser_id())) {
                holder.tx_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tx_delete.setVisibility(View.INVISIBLE);
            }
            holder.tx_user_name.setText(item.getNickname());
            holder.tx_time.setText(item.getDate());
            holder.tx_content.setText(SmileUtils.getSmiledText(getActivity(), item.getContent()));
            holder.tx_like.setText(item.getLike_count());
            holder.tx_comments.setText(item.getComment_count());

            ImageLoader.getInstance().displayImage(URL.fixImgUrl(item.getHead()), holder.iv_head, headDisplayImageOptions);
            // Both photo areas are hidden and the grid emptied first so a recycled row never shows
            // the previous item's pictures.
            holder.iv_photo.setVisibility(View.GONE);
            holder.layout_grid_photos.setVisibility(View.GONE);
            holder.layout_grid_photos.removeAllViews();
            final List<String> images = item.getImg();
            if (images != null && images.size() > 0) {
                // Exactly one image uses the fixed iv_photo view; an empty URL keeps it hidden.
                if (images.size() == 1) {
                    String url = images.get(0);
                    if (TextUtils.isEmpty(url)) {
                        holder.iv_photo.setVisibility(View.GONE);
                    } else {
                        holder.iv_photo.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), holder.iv_photo, defaulDisplayOptions);
                    }
                } else {
                    // Rows needed for the grid: size / 3 + 1, less one when size divides by 3.
                    // Example: 4 images give 2 rows, 6 give 6 / 3 + 1 - 1 = 2, 2 give 1.
                    int line = images.size() / 3 + 1;
                    if (images.size() % 3 == 0) {
                        line--;
                    }
                    holder.layout_grid_photos.setVisibility(View.VISIBLE);
                    for (int j = 0; j < line; j++) {
                        LinearLayout layoutInner = new LinearLayout(getActivity());
                        layoutInner.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder.layout_grid_photos.addView(layoutInner, layoutParams2);

                        for (int i = 0; i < 3; i++) {
                            // Index of the image for column i of row j; in the last row columns
                            // beyond the image count are skipped, leaving it short.
                            int pos = j * 3 + i;
                            if (images.size() > pos) {
                                final String url = images.get(pos);
                                ImageView iv_image = new ImageView(getActivity());
                                LinearLayout.LayoutParams prarams = new LinearLayout.LayoutParams(gridwidth, gridwidth);
                                iv_image.setPadding(5, 5, 5, 5);
                                iv_image.setTag(url);
                                iv_image.setScaleType(ScaleType.CENTER_CROP);
                                layoutInner.addView(iv_image, prarams);
                                ImageLoader.getInstance().displayImage(URL.fixImgUrl(url), iv_image, defaulDisplayOptions);
                                // Each grid image opens the full image list with the tapped URL,
                                // captured per cell so each opens its own picture.
                                iv_image.setOnClickListener(new View.OnClickListener() {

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

            // The first two comments fill the fixed comment1 and comment2 views; any further ones
            // are inflated into layout_more.
            List<CommentBean> commentArray = item.getComment();
            if (commentArray != null && commentArray.size() > 0) {
                int size = commentArray.size();
                CommentBean commentBean = commentArray.get(0);
                // A null first entry hides comment1 but the second and later entries are still
                // shown.
                if (commentBean != null) {
                    holder.comment1.setVisibility(View.VISIBLE);
                    ((TextView) holder.comment1.findViewById(R.id.tx_comment_name)).setText(commentBean.getNickname());
                    ((TextView) holder.comment1.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(
                            getActivity(), commentBean.getContent()));
                    ImageView ivHead1 = ((ImageView) holder.comment1.findViewById(R.id.iv_head_comment));
                    ImageLoader.getInstance().displayImage(URL.fixImgUrl(commentBean.getHead()), ivHead1, headDisplayImageOptions);
                } else {
                    holder.comment1.setVisibility(View.GONE);
                }

                if (size >= 2) {
                    CommentBean commentBean2 = commentArray.get(1);
                    holder.comment2.setVisibility(View.VISIBLE);
                    ((TextView) holder.comment2.findViewById(R.id.tx_comment_name)).setText(commentBean2.getNickname());
                    ((TextView) holder.comment2.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(
                            getActivity(), commentBean2.getContent()));
                    ImageView ivHead2 = ((ImageView) holder.comment2.findViewById(R.id.iv_head_comment));
                    ImageLoader.getInstance().displayImage(URL.fixImgUrl(commentBean2.getHead()), ivHead2, headDisplayImageOptions);
                } else {
                    holder.comment2.setVisibility(View.GONE);
                }
                // layout_more is rebuilt from scratch on each bind so recycled rows do not
                // accumulate comment views; its visibility still follows showMoreComments as set
                // above.
                if (size >= 3) {
                    holder.layout_more.removeAllViews();
                    for (int i = 2; i < size; i++) {
                        CommentBean commentN = commentArray.get(i);
                        View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_small, null);
                        ((TextView) commentView.findViewById(R.id.tx_comment_name)).setText(commentN.getNickname());
                        ((TextView) commentView.findViewById(R.id.tx_comment_content)).setText(SmileUtils.getSmiledText(getActivity(), commentN.getContent()));
                        ImageView iv_head_comment = ((ImageView) commentView.findViewById(R.id.iv_head_comment));
                        ImageLoader.getInstance().displayImage(URL.fixImgUrl(commentN.getHead()), iv_head_comment, headDisplayImageOptions);

                        holder.layout_more.addView(commentView);
                    }
                } else {
                    // With two or fewer comments there is nothing to expand, so the expand button
                    // becomes INVISIBLE (keeping its space) and the extra list is hidden.
                    holder.layout_more.setVisibility(View.GONE);
                    holder.btn_more_comment.setVisibility(View.INVISIBLE);

                }
            } else {
                // With no comments, every comment area and the expand button are GONE.
                holder.comment1.setVisibility(View.GONE);
                holder.comment2.setVisibility(View.GONE);
                holder.btn_more_comment.setVisibility(View.GONE);
                holder.layout_more.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public MommentBean getItem(int position) {
            return datalist.get(position);
        }

        /**
         * Positions double as ids, so ids are not stable across deletions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every click first closes the reply bar, then maps the view's tag back to the item; the
         * tag must be the Integer position set in getView.
         */
        @Override
        public void onClick(View v) {
            hideDditBar();
            final int position = (Integer) v.getTag();
            final MommentBean item = getItem(position);
            switch (v.getId()) {
            case R.id.layout_btn_like:
                like(item);
                break;
            case R.id.layout_btn_comment:
                clickComment(item);
                break;
            case R.id.tx_user_name:
            case R.id.layout_content: {
                Intent intent = new Intent(getActivity(), MommentDetailActivity.class);
                // The row's own moment is sent, and the result comes back under request code 3306.
                intent.putExtra("bean", item);
                startActivityForResult(intent, 3306);
            }
                break;
            // Expansion is stored on the item itself so it survives row recycling and redraws.
            case R.id.btn_more_comment:
                item.showMoreComments = true;
                notifyDataSetChanged();
                break;
            case R.id.iv_head: {
                // Tapping one's own avatar opens nothing; other users' avatars open their profile
                // with the user id.
                if (!item.getUser_id().equals(userid)) {
                    Intent intent = new Intent(getActivity(), PeopleDetailActivity.class);
                    intent.putExtra("data", item.getUser_id());
                    startActivity(intent);
                }

            }
                break;
            // This view only shows for single-image moments, so the first image is the one
            // displayed.
            case R.id.iv_photo: {
                Intent intent = new Intent(getActivity(), BigPhotoActivity.class);
                intent.putExtra("url", item.getImg().get(0));
                startActivity(intent);
            }
                break;
            case R.id.tx_delete: {
                deleteMomment(item);
            }
                break;
            default:
                break;
            }
        }

        /**
         * Caches a row's child views once per inflated row so rebinding skips repeated
         * findViewById lookups.
         */
        class Holder {
            ImageView iv_head;
            ImageView iv_photo;
            TextView tx_user_name;
            TextView tx_time;
            TextView tx_content;
            TextView tx_like;
            TextView tx_comments;
            View tx_delete;
            View btn_more_comment;
            LinearLayout layout_more;
            View comment1;
            View comment2;
            View layout_content;
            View layout_btn_like;
            View layout_btn_comment;
            LinearLayout layout_grid_photos;
        }
    }

    /**
     * Accessors for the id sent as the third argument of moment_user_list.
     */
    public String getGetUserId() {
        return getUserId;
    }

    public void setGetUserId(String getUserId) {
        this.getUserId = getUserId;
    }

}
