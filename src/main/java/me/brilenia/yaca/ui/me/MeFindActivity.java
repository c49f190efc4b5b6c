/*
 * Friend-finding screen. On start it loads recommended users into a FindFriendAdapter, uploads the
 * cached location, and runs a keyword search when the keyboard's search action is pressed. Both
 * request kinds return through OnRequestSucced, keyed by URL, and replace the adapter's list on
 * status 200. The buttons open the nearby and shake screens or reload the recommendations. Once
 * layout is done, initPanel rescales control positions from a 640×405 reference to the measured
 * size of iv_demo.
 */
package me.brilenia.yaca.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.brilenia.utils.CommomUtil;
import me.brilenia.yaca.MankaApplocation;
import me.brilenia.yaca.R;
import me.brilenia.yaca.adp.FindFriendAdapter;
import me.brilenia.yaca.http.FriendRequest;
import me.brilenia.yaca.http.IRequestCallBack;
import me.brilenia.yaca.http.ResponseParser;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.CacheLocation;
import me.brilenia.yaca.pojo.UserDetail;
import me.brilenia.yaca.pojo.UserInfo;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.util.DemoUtil;

import org.json.JSONObject;

public class MeFindActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_demo)
    ImageView iv_demo;
    @ViewInject(R.id.et_key_words)
    EditText et_key_words;
    @ViewInject(R.id.btn_shake)
    View btn_shake;
    @ViewInject(R.id.btn_nearby)
    View btn_nearby;
    @ViewInject(R.id.btn_recommend)
    View btn_recommend;
    @ViewInject(R.id.list)
    ListView list;
    /**
     * Created in initChild and shown before each request; both callbacks cancel it for any key.
     */
    private ProgressDialog progressDialog;
    private FindFriendAdapter findFriendAdapter;
    private FriendRequest friendRequest;
    /**
     * Id of the logged-in user, sent with every request; set in initChild.
     */
    private String userId;


    @Override
    public void OnRequestSucced(String requestKey, Object data) {
        // The dialog is cancelled before the key is checked, so even an unrecognised key closes
        // it.
        progressDialog.cancel();
        if (URL.user_search_recommand.equals(requestKey)){
            JSONObject jsonObject=(JSONObject)data;
            // A null body is treated as a load failure.
            if (jsonObject==null)
                CommomUtil.toastShort(this, R.string.tip_load_failed);
            else{
                Bundle bundle= ResponseParser.paresUserDetailList(jsonObject);
                // If "status" is missing the default of 500 applies, so the response counts as an
                // error and its message is toasted.
                if (200==bundle.getInt("status",500)){
                    List<UserDetail> userDetails=(List<UserDetail>)bundle.getSerializable("results");
                    // Replaces the adapter's rows rather than appending to them.
                    findFriendAdapter.setDataList(userDetails);
                }else{
                    CommomUtil.toastShort(this,bundle.getString("message"));
                }
            }
        }else if(URL.user_search_by_key.equals(requestKey)){
            JSONObject jsonObject=(JSONObject)data;
            if (jsonObject==null)
                CommomUtil.toastShort(this, R.string.tip_load_failed);
            else{
                Bundle bundle= ResponseParser.paresUserDetailList(jsonObject);
                if (200==bundle.getInt("status",500)){
                    List<UserDetail> userDetails=(List<UserDetail>)bundle.getSerializable("results");
                    findFriendAdapter.setDataList(userDetails);
                }else{
                    CommomUtil.toastShort(this,bundle.getString("message"));
                }
            }
        }
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
        progressDialog.cancel();
        // Both known keys show the same failure toast; any other key only closes the dialog.
        if (URL.user_search_recommand.equals(requestKey)){
            CommomUtil.toastShort(this, R.string.tip_load_failed);
        }else if(URL.user_search_by_key.equals(requestKey)){
            CommomUtil.toastShort(this, R.string.tip_load_failed);
        }
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        UserInfo userInfo= MankaApplocation.getInstance().getUserInfo();
        // Without a user the page finishes and none of the setup below runs.
        if (userInfo==null){
            this.finish();
        }else {
            userId=userInfo.getId();
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.tip_loading));
            // post defers initPanel until iv_demo has been laid out; before layout, getWidth and
            // getHeight return 0.
            iv_demo.post(new Runnable() {
                @Override
                public void run() {
                    initPanel();
                }
            });
            // The adapter starts empty so the list can be attached before any data arrives.
            List<UserDetail> userDetailList=new ArrayList<>();
            findFriendAdapter=new FindFriendAdapter(this,userDetailList,userId);
            list.setAdapter(findFriendAdapter);
            friendRequest=new FriendRequest();
            progressDialog.show();
            requestRecommentFriends();
            // The location upload uses an empty callback, so its outcome is ignored.
            uploadLocation();
            et_key_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action triggers a search, and returning true consumes it;
                    // other actions fall through to default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        search();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Empty input sends no request.
     */
    protected void search() {
        String key_word = et_key_words.getText().toString();
        if (!TextUtils.isEmpty(key_word)) {
            search(key_word);
        }
    }

    private void search(String key_word) {
        progressDialog.show();
        // Old results are cleared first, so they are not shown while the new request is pending.
        findFriendAdapter.clear();
        friendRequest.search_user_by_key(this, userId, key_word, this);
    }

    private void uploadLocation() {
        // With no cached location, no upload is made.
        CacheLocation cacheLocation = CacheLocation.getCacheLocation(this);
        if (cacheLocation != null) {
            friendRequest.save_user_location(this, userId, cacheLocation.getLati(), cacheLocation.getLongti(), new IRequestCallBack() {
                @Override
                public void onRequestFailed(String requestKey, Object data) {

                }

                @Override
                public void OnRequestSucced(String requestKey, Object data) {

                }
            });
        }
    }

    private void requestRecommentFriends() {
        progressDialog.show();
        findFriendAdapter.clear();
        friendRequest.search_recommand_user(this, userId,this);
    }

    protected void initPanel() {
        // origin is the reference size the pixel constants are written against; current is the
        // actual size of iv_demo.
        Point origin = new Point(640, 405);
        Point current = new Point(iv_demo.getWidth(),
                iv_demo.getHeight());
        DemoUtil.setMargrinTop(origin, current, 40, 50, et_key_words);// 搜索框
        DemoUtil.setMargrinTop(origin, current, 118, 70, btn_nearby);// 附近
        DemoUtil.setMargrinTop(origin, current, 218, 70, btn_shake);// 摇一摇
        DemoUtil.setMargrinTop(origin, current, 315, 70, btn_recommend);// 推荐

        // The cast requires et_key_words to sit inside a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) et_key_words.getLayoutParams();
        // Scale comes from width alone, using float division to avoid integer truncation. Example:
        // a width of 480 gives 0.75, so leftMargin is 75, rightMargin is (int)52.5 = 52, and list
        // padding is (int)22.5 = 22.
        float scale=((float)current.x)/origin.x;
        layoutParams.leftMargin=(int)(100*scale);
        layoutParams.rightMargin=(int)(70*scale);
        et_key_words.setLayoutParams(layoutParams);

        int listPadding=(int)(30*scale);
        list.setPadding(listPadding, 0, listPadding, 0);
    }

    @Override
    protected String getPageTitle() {
        return "找漫友";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_me_find;
    }

    @Override
    protected void initListener() {
        btn_nearby.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);
        btn_shake.setOnClickListener(this);
    }

    @Override
    protected void initUI() {

    }

    @Override
    public void onClick(View v) {
        // Nearby and shake open their own screens; recommend reloads the list in place.
        switch (v.getId()){
            case R.id.btn_nearby:
                Intent nearby=new Intent(this,MeFindNearByActivity.class);
                startActivity(nearby);
                break;
            case R.id.btn_shake:
                Intent sk=new Intent(this,ShakeActivity.class);
                startActivity(sk);
                break;
            case R.id.btn_recommend:
                requestRecommentFriends();
                break;
        }
    }
}
