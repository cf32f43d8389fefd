// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: a plain chat screen built in code. It shows the title, the messages of the conversation
// with the "userId" argument (from the chat manager, refreshed when one is sent or arrives), an
// input and a "发送" button. Sent text messages carry the "myname", "myimg", "myzw" and "mytype"
// arguments as attributes and are handed to the SendMsgBack callback. No emoji, images, voice,
// menus or message states.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.myinterface.SendMsgBack;

import java.util.List;

public class EaseChatFragment extends Fragment {

    private String toChatUsername;
    private String title;
    private SendMsgBack sendMsgBack;
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private EditText inputView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // While the screen is shown, a message from the peer refreshes the list.
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                if (toChatUsername.equals(message.getFrom())) {
                    refreshMessages();
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    public void setSendMsgBack(SendMsgBack sendMsgBack) {
        this.sendMsgBack = sendMsgBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toChatUsername = getArguments().getString("userId");
        title = getArguments().getString("title");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = (int) (10 * getResources().getDisplayMetrics().density);

        // The screen is built in code here; the kit inflates its chat layout, with an input menu
        // and a message list widget.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0xFF2B9BE8);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputRow = new LinearLayout(getActivity());
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setBackgroundColor(0xFFEEEEEE);
        inputRow.setPadding(pad, pad / 2, pad, pad / 2);
        inputView = new EditText(getActivity());
        inputView.setHint("请输入消息");
        inputRow.addView(inputView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(getActivity());
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputView.getText().toString();
                if (content.trim().length() > 0) {
                    inputView.setText("");
                    sendTextMessage(content);
                }
            }
        });
        inputRow.addView(sendButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshMessages();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refreshMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        listView = null;
    }

    /**
     * Sends a text message to the "userId" user with the sender's details as attributes (a missing
     * argument is sent as ""), shows it and hands it to SendMsgBack. Any thread may call it.
     */
    public void sendTextMessage(String content) {
        // This is always a one-to-one message; the kit also reads a "chatType" argument and sets
        // the group or chat room type.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        message.setAttribute("myname", argument("myname"));
        message.setAttribute("myimg", argument("myimg"));
        message.setAttribute("myzw", argument("myzw"));
        message.setAttribute("mytype", argument("mytype"));
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
        if (sendMsgBack != null) {
            sendMsgBack.callback(message);
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    private String argument(String key) {
        String value = getArguments().getString(key);
        return value == null ? "" : value;
    }

    // Reloads the list from the chat manager on the UI thread, if the view exists.
    private void refreshMessages() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                for (EMMessage message : EMClient.getInstance().chatManager().getConversationMessages(toChatUsername)) {
                    adapter.add(line(message));
                }
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    // "sender: text"; the peer is shown by the title, the local user as "我".
    private String line(EMMessage message) {
        // Messages appear as plain text rows here; the kit draws each one as a bubble with an
        // avatar and a send status.
        String sender = "我";
        if (toChatUsername.equals(message.getFrom())) {
            sender = title != null ? title : toChatUsername;
        }
        String content;
        switch (message.getType()) {
            case TXT:
                content = ((EMTextMessageBody) message.getBody()).getMessage();
                break;
            case IMAGE:
                content = "[图片]";
                break;
            default:
                content = "[" + message.getType() + "]";
                break;
        }
        return sender + "：" + content;
    }
}
