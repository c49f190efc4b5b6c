/*
 * Shows the contact list fragment declared in act_friends_list_1 and hands it the ShowDetailBean
 * passed in the launching intent. initChild puts the page into the loading state, and
 * load(success) moves it to loaded or failed.
 */
package me.brilenia.yaca.ui.me;

import android.os.Bundle;

import me.brilenia.yaca.R;
import me.brilenia.yaca.pojo.ShowDetailBean;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.frag.ContactlistFragment;

public class FriendsListActivity extends BaseActivity {

    @Override
    public void OnRequestSucced(String requestKey, Object data) {
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {

    }

    public void load(boolean success) {
        if (success) {
            onLoaded();
        } else {
            onLoadFailed();
        }
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        onLoading();
        // getSerializableExtra returns null when the intent has no "showBean" extra, and that null
        // is passed on as is.
        ShowDetailBean showDetailBean = (ShowDetailBean) getIntent().getSerializableExtra("showBean");
        // The fragment is found by its container id and cast, so the layout must place a
        // ContactlistFragment at layout_content.
        ContactlistFragment contactlistFragment = (ContactlistFragment) getSupportFragmentManager()
                .findFragmentById(R.id.layout_content);
        contactlistFragment.setShowDetaiBean(showDetailBean);
    }

    @Override
    protected String getPageTitle() {
        return "好友";
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_friends_list_1;
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initUI() {

    }
}
