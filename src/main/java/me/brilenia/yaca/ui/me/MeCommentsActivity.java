/*
 * Lists comments for the logged-in user in a pull-to-refresh list. initChild requests
 * URL.moment_comment with the user's id on start and again on every pull. OnRequestSucced parses
 * the JSON through ResponseParser and shows the server message. On status 200 it builds the
 * adapter the first time, or replaces the adapter's data after that. The inner adapter binds each
 * comment to a row. Tapping the avatar opens the commenter's profile, and tapping the attached
 * image opens it full size.
 */
package me.brilenia.yaca.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.AbstracAdapter;
import me.brilenia.yaca.http.MomentRequest;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.MomentCommentBean;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.BigPhotoActivity;
import me.brilenia.yaca.ui.momment.PeopleDetailActivity;
import me.brilenia.yaca.util.Util;

import org.json.JSONObject;

/** 关于我的评论
 */
public class MeCommentsActivity extends BaseActivity {
    /**
     * Set to pull-from-start only in initChild; each pull reissues the comment request.
     */
    @ViewInject(R.id.list_me_comments) PullToRefreshListView list_me_comments;
    /**
     * Stays null until the first usable list arrives, so it also serves to tell whether the page
     * has left its loading state.
     */
    private MeCommentAdapter adapter;
    private MomentRequest momentRequest;
    private UserInfo userInfo;
    @Override
    public void OnRequestSucced(String requestKey, Object data) {
        if(URL.moment_comment.equals(requestKey)){
            // Ends the refresh spinner for every response, usable or not.
            list_me_comments.onRefreshComplete();
            // While no list has been shown yet, every response moves the page out of the loading
            // state, even one without status 200.
            if (adapter==null){
                onLoaded();
            }
            JSONObject jsonObject=(JSONObject)data;
            Bundle bundle= ResponseParser.paresMomentCommentList(jsonObject);
            // The server message is toasted on every response, success included.
            CommomUtil.toastShort(this,bundle.getString("message"));
            // getInt returns 0 when "status" is missing, so such a response takes the non-200 path
            // and shows no list.
            if (200==bundle.getInt("status")){
                List<MomentCommentBean> momentCommentBeans= (List<MomentCommentBean>)bundle.getSerializable("results");
                if (momentCommentBeans!=null) {
                    // The first list creates and attaches the adapter; later lists replace the
                    // adapter's rows and notify the ListView.
                    if (adapter==null) {
                        adapter = new MeCommentAdapter(this, momentCommentBeans);
                        list_me_comments.setAdapter(adapter);
                    }else{
                        adapter.setDataList(momentCommentBeans);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
        if(URL.moment_comment.equals(requestKey)) {
            list_me_comments.onRefreshComplete();
            CommomUtil.toastShort(this,"请求失败");
        }
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        userInfo = MankaApplocation.getInstance().getUserInfo();
        // Without a logged-in user the page closes, because every request needs the user's id.
        if (userInfo==null) {
            finish();
        }else{
            momentRequest=new MomentRequest();
            list_me_comments.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            list_me_comments.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    momentRequest.moment_comment(MeCommentsActivity.this,userInfo.getId(),MeCommentsActivity.this);
                }
            });

            momentRequest.moment_comment(this,userInfo.getId(),this);
        }

    }

    @Override
    protected String getPageTitle() {
        return "评论";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_me_comments;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }

    /**
     * Binds MomentCommentBean rows to item_me_comments, loading the avatar and the optional image
     * through ImageLoader with shared cache options.
     */
    class MeCommentAdapter extends AbstracAdapter<MomentCommentBean>{
        DisplayImageOptions displayImageOptions=null;
        public MeCommentAdapter(Context context, List<MomentCommentBean> list) {
            super(context, list);
            this.displayImageOptions= Util.getCacheImageOptions();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their child views cached in a ViewHolder stored as the
            // row's tag; recycled rows reuse that holder.
            if (convertView==null){
                convertView=inflate(R.layout.item_me_comments);
                ViewHolder holder=new ViewHolder();
                holder.tx_content=(TextView)convertView.findViewById(R.id.tx_content);
                holder.tx_date=(TextView)convertView.findViewById(R.id.tx_date);
                holder.tx_title=(TextView)convertView.findViewById(R.id.tx_title);
                holder.iv_extra=(ImageView)convertView.findViewById(R.id.iv_extra);
                holder.iv_head=(ImageView)convertView.findViewById(R.id.iv_head);
                convertView.setTag(holder);
            }
            ViewHolder holder=(ViewHolder)convertView.getTag();
            MomentCommentBean item=getItem(position);
            ImageLoader.getInstance().displayImage(URL.fixImgUrl(item.getHead()),holder.iv_head,displayImageOptions);
            // An empty image field hides iv_extra, so a recycled row cannot show the image from
            // its previous item.
            if (TextUtils.isEmpty(item.getImg())){
                holder.iv_extra.setVisibility(View.GONE);
            }else{
                holder.iv_extra.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(URL.fixImgUrl(item.getImg()),holder.iv_extra,displayImageOptions);
            }
            holder.tx_content.setText(item.getContent());
            holder.tx_date.setText(item.getTime());
            holder.tx_title.setText(item.getNickname());
            // The position goes into each view's tag, so the single shared listener can find the
            // item that was tapped.
            holder.iv_extra.setTag(position);
            holder.iv_head.setTag(position);
            holder.iv_extra.setOnClickListener(clickListener);
            holder.iv_head.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * One listener serves every row; the tapped view's id chooses between opening the profile
         * and opening the photo.
         */
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos=(Integer)v.getTag();
                MomentCommentBean item=getItem(pos);
                if (R.id.iv_head==v.getId()) {
                    Intent intent = new Intent(MeCommentsActivity.this, PeopleDetailActivity.class);
                    // PeopleDetailActivity receives the commenter's user id under "data".
                    intent.putExtra("data",item.getUser_id());
                    startActivity(intent);
                }else if(R.id.iv_extra==v.getId()) {
                    Intent intent = new Intent(MeCommentsActivity.this, BigPhotoActivity.class);
                    // BigPhotoActivity receives the raw image value under "url", not the
                    // URL.fixImgUrl form used for display.
                    intent.putExtra("url",item.getImg());
                    startActivity(intent);
                }
            }
        };

        class ViewHolder{
            ImageView iv_head;
            ImageView iv_extra;
            TextView tx_date;
            TextView tx_title;
            TextView tx_content;
        }
    }
}
