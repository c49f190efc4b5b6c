/*
 * Binds each ConversationBean to a conversation row showing avatar, nickname and either live chat
 * state or friend-request text. For chat rows, the EMConversation looked up by the bean's chat
 * name supplies the unread count, the last message and its time, and whether that message failed
 * to send. getMessageDigest turns the last message into a one-line label, and SmileUtils then
 * converts it to emoticon text. ViewHolder keeps each row's child views in the view tag, so the
 * findViewById lookups run once per view.
 */
package me.brilenia.yaca.adp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import me.brilenia.yaca.R;
import me.brilenia.yaca.http.URL;
import me.brilenia.yaca.pojo.ConversationBean;
import me.brilenia.yaca.util.SmileUtils;
import me.brilenia.yaca.util.Util;

/**
 * List adapter over conversation beans; uses inflater, context and getItem inherited from
 * AbstracAdapter.
 */
public class ConversationAdapter extends AbstracAdapter<ConversationBean> {

    /**
     * Round-avatar options are built once here and reused for every row.
     */
    private DisplayImageOptions options;

    public ConversationAdapter(Context context, List<ConversationBean> objects) {
        super(context, objects);
        options = Util.getRoundDisplayImageOptions();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item_conversation, parent, false);
        }

        // A freshly inflated view has no tag yet, so a holder is built and stored once; recycled
        // views get their existing holder back.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.msgState = convertView.findViewById(R.id.msg_state);
            holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }

        ConversationBean conBean = getItem(position);

        ImageLoader.getInstance().displayImage(
                URL.fixImgUrl(conBean.getHead()),
                holder.avatar, options);
        holder.name.setText(conBean.getNickName());
        // Clears the message, time and failure marker that a recycled row showed for its last item.
        holder.message.setText("");
        holder.time.setText("");
        holder.msgState.setVisibility(View.GONE);
        // Request rows show the friend request text and its source. All other rows read the
        // conversation named by getChat_name.
        if (!conBean.isRequest()) {
            String username = conBean.getChat_name();
            // 获取与此用户的conversation
            EMConversation conversation = EMChatManager.getInstance().getConversation(
                    username);
            // INVISIBLE keeps the badge's space in the layout, so the row does not shift when the
            // count drops to zero.
            if (conversation.getUnreadMsgCount() > 0) {
                // 显示与此用户的消息未读数
                holder.unreadLabel.setText(String.valueOf(conversation.getUnreadMsgCount()));
                holder.unreadLabel.setVisibility(View.VISIBLE);
            } else {
                holder.unreadLabel.setVisibility(View.INVISIBLE);
            }
            // With zero messages the message and time stay empty, as cleared above.
            if (conversation.getMsgCount() != 0) {
                // 把最后一条消息的内容作为item的message内容
                EMMessage lastMessage = conversation.getLastMessage();
                // SPANNABLE keeps the emoticon spans that SmileUtils adds to the digest.
                holder.message.setText(SmileUtils.getSmiledText(context, getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE);

                holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
                // The failure marker shows only for an outgoing message whose status is FAIL; a
                // failed received message or a pending outgoing one leaves it hidden.
                if (lastMessage.direct == EMMessage.Direct.SEND && lastMessage.status == EMMessage.Status.FAIL) {
                    holder.msgState.setVisibility(View.VISIBLE);
                } else {
                    holder.msgState.setVisibility(View.GONE);
                }

            }
        } else {
            // Request rows hide the badge; time and failure marker keep the cleared state set
            // above.
            holder.unreadLabel.setVisibility(View.INVISIBLE);
            holder.message.setText(conBean.getAddFriendRequest().getMessage() + "  来自[" + conBean.getAddFriendRequest().getCome() + "]");
        }
        return convertView;
    }

    /**
     * 根据消息内容和消息类型获取消息内容提示
     */
    private String getMessageDigest(EMMessage message, Context context) {

        String digest = "";
        // Maps each message type to a short label. Received locations format the sender name in
        // and return early; images append the file name. Unknown types log to stderr and yield an
        // empty string.
        switch (message.getType()) {
            case LOCATION: // 位置消息
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    digest = "[%1$s的位置]";
                    digest = String.format(digest, message.getFrom());
                    return digest;
                } else {
                    digest = "[位置]";
                }
                break;
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                digest = "[图片]" + imageBody.getFileName();
                break;
            case VOICE:// 语音消息
                digest = "[语音]";
                break;
            case VIDEO: // 视频消息
                digest = "[视频]";
                break;
            case TXT: // 文本消息
                // Defaults to false, so a text message without the attribute shows its plain text;
                // with it set, the text gets a call prefix.
                if (!message.getBooleanAttribute("is_voice_ca", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = "[通话]" + txtBody.getMessage();
                }
                break;
            case FILE: // 普通文件消息
                digest = "[文件]";
                break;
            default:
                System.err.println("error, unknow type");
                return "";
        }

        return digest;
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        /**
         * 头像
         */
        ImageView avatar;
        /**
         * 未读消息数
         */
        TextView unreadLabel;
        /**
         * 最后一个消息的内容
         */
        TextView message;
        /**
         * 最后一条消息的时间
         */
        TextView time;
        /**
         * 用户名称
         */
        TextView name;
        /**
         * 消息失败
         */
        View msgState;
        RelativeLayout list_item_layout;
    }
}
