/*
 * Hosts the private-message conversation list, held in a ConversationFrag found by the tag
 * "conversions". It tells that fragment to refresh on every resume and whenever the
 * "me.brilenia.updateconversation" broadcast arrives. The page starts in the loading state and
 * leaves it when load is called with the outcome.
 */
package me.brilenia.yaca.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.brilenia.yaca.R;
import me.brilenia.yaca.ui.BaseActivity;
import me.brilenia.yaca.ui.frag.ConversationFrag;

public class MessageListActivity extends BaseActivity {
    private FragmentManager mfragmentManager;

    @Override
    public void OnRequestSucced(String requestKey, Object data) {
    }

    @Override
    public void onRequestFailed(String requestKey, Object data) {
    }

    @Override
    protected void initChild(Bundle savedInstanceState) {
        onLoading();
        mfragmentManager = getSupportFragmentManager();
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life, not only while it is visible.
        registerReceiver(update, new IntentFilter("me.brilenia.updateconversation"));
    }

    /**
     * Public hook that moves the page out of its loading state once the list has either loaded or
     * failed.
     */
    public void load(boolean success) {
        if (success)
            onLoaded();
        else onLoadFailed();
    }

    @Override
    protected String getPageTitle() {
        return "私信";
    }

    private BroadcastReceiver update = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The null check covers a broadcast that arrives before initChild has set the manager.
            if (mfragmentManager != null && "me.brilenia.updateconversation".equals(intent.getAction())) {
                freshConvers();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (update != null)
            unregisterReceiver(update);
    }

    @Override
    protected int getContentRes() {
        return R.layout.act_message_list_1;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        freshConvers();
    }

    /**
     * Expects initChild to have already set mfragmentManager, because onResume calls this as well
     * as the receiver.
     */
    private void freshConvers() {
        // If no fragment has this tag, or it is of another type, nothing is refreshed.
        Fragment fragment = mfragmentManager.findFragmentByTag("conversions");
        if (fragment instanceof ConversationFrag) {
            ConversationFrag conversationFrag = (ConversationFrag) fragment;
            conversationFrag.notifyDataChange();
        }
    }
}
