/*
 * Connects the chat SDK to the app through a lazily created singleton. Once init succeeds, it
 * registers a user profile provider and a message listener. For each received text or image
 * message, the listener does three things: it reads the sender's custom attributes, caches the
 * sender's avatar and nickname in contactList, and inserts or updates a ChatListBean row in MyDB
 * keyed by the current user's IM name and the sender id. The row's unread count grows unless
 * ConstantSMS reports that sender as the open conversation. When no conversation is open, it posts
 * a system notification leading to ChatActivity and fires the NewChat callback. contactList is
 * shared by setcontactList and getUserInfo, so EaseUI lookups see names and avatars learned from
 * incoming messages.
 */
package com.tormelin.qianyizaixian;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.ChatActivity;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.db.MyDB;
import com.tormelin.qianyizaixian.myinterface.NewChat;
import com.tormelin.qianyizaixian.utils.PreferenceManager;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DemoHelper {
    protected static final String TAG = "DemoHelper";
    /**
     * Assigned in init only after EaseUI reports a successful init; the text branch reads the
     * profile provider through it.
     */
    private EaseUI easeUI;
    /**
     * Created on the first getInstance call; the synchronized getter makes concurrent first calls
     * share one object.
     */
    private static DemoHelper instance = null;
    /**
     * Cache from lowercased username to EaseUser, created lazily by getUserInfo or setcontactList
     * on their logged-in paths; Hashtable synchronizes each single get or put.
     */
    private Map<String, EaseUser> contactList;
    /**
     * Fired only after a notification has been posted, so it does not run while any conversation
     * is open; removeNewChat sets it to null and the listener then skips it.
     */
    private NewChat newchat;//有新消息时回调
    /**
     * Set only when EaseUI's init in init returns true; it stays null otherwise.
     */
    private Context appContext;
    //通知消息
    private int MNOTIFICATION_ID = 1457714;//通知id

    /**
     * Lazy singleton; nothing is registered until init is called with a context.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    //设置有消息时回掉
    public void setNewChat(NewChat newchat) {
        // Only one callback is held; a later call replaces the earlier one.
        this.newchat = newchat;
    }

    //移除消息回掉
    public void removeNewChat() {
        this.newchat = null;
    }

    /**
     * init helper
     *
     * @param context application context
     */
    public void init(Context context) {
        // Everything below runs only when EaseUI's init returns true; otherwise no provider or
        // listener is registered and appContext stays null.
        if (EaseUI.getInstance().init(context, null)) {
            appContext = context;
            //设置用户属性提供者
            EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
                @Override
                public EaseUser getUser(String username) {
                    return getUserInfo(username);
                }
            });
            EMClient.getInstance().setDebugMode(true);
            easeUI = EaseUI.getInstance();
            PreferenceManager.init(context);
            EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
                @Override
                public void onMessageReceived(List<EMMessage> messages) {
                    for (EMMessage message : messages) {
                        System.out.println("messages=getFrom==" + message.getFrom());
                        System.out.println("messages=1==" + message.getBody());
                        EMMessage.Type type = message.getType();
                        // 判断消息类型
                        String Attribute_name = "";
                        try {
                            Attribute_name = message.getStringAttribute("myname");
                            setcontactList(message.getFrom(), message.getStringAttribute("myimg"), Attribute_name);

                        } catch (Exception e) {

                        }
                        // Only TXT and IMAGE messages update the chat list and can notify; VIDEO
                        // only reads its local thumbnail path, and other types are just logged.
                        switch (type) {
                            case TXT://文本消息  接收到的消息
                                // 获取文本消息。
                                EMTextMessageBody textmessagebody = (EMTextMessageBody) message.getBody();
                                String textcontent = textmessagebody.getMessage();
                                EaseUI.EaseUserProfileProvider userProfileProvider = easeUI.getUserProfileProvider();
                                System.out.println("EaseUserProfileProvider===" + userProfileProvider);
                                // Bracketed tokens of two or three characters become a fixed emoji
                                // placeholder before storage and display. For example, "hi[微笑]"
                                // becomes "hi[表情]", while "[a]" (one character) and "[ok!?]" (four
                                // characters) are left unchanged.
                                textcontent = textcontent.replaceAll("\\[.{2,3}\\]", "[表情]");

                                // Reading myimg, myzw or mytype throws HyphenateException when the
                                // attribute is absent. That exception jumps to the catch, so
                                // neither the DB write nor the notification happens for that
                                // message.
                                try {
                                    String Attribute_img = message.getStringAttribute("myimg");
                                    String Attribute_zw = message.getStringAttribute("myzw");
                                    String Attribute_type = message.getStringAttribute("mytype");
                                    long mtime = message.getMsgTime();
                                    String mIM_id = message.getFrom();
                                    System.out.println("Attribute_name===" + Attribute_name);
                                    System.out.println("Attribute_img===" + Attribute_img);
                                    // Finds the conversation row for the current user's IM name
                                    // and this sender; null means there is no row for this pair
                                    // yet.
                                    ChatListBean listBean = (ChatListBean) MyDB.getInstance().selector(ChatListBean.class, ConstantSMS.getInstance().getUser(context).getIm_name(), mIM_id);
                                    boolean m;
                                    int num = 0;
                                    // Unread count rule: if the sender is the conversation
                                    // currently open in ConstantSMS, reset to 0, otherwise add
                                    // one. For example, a stored count of 3 becomes 4, or 0 if
                                    // that chat is open.
                                    if (listBean != null) {
                                        num = listBean.getNum();
                                        if (ConstantSMS.getInstance().getIm_Id().equals(mIM_id)) {
                                            num = 0;
                                        } else {
                                            num++;
                                        }

                                        // On update the text branch refreshes content, image, type
                                        // fields, time, ids and count, but leaves the stored name
                                        // as it was.
                                        listBean.setContent(textcontent);
                                        listBean.setImg(Attribute_img);
                                        listBean.setType(Attribute_zw);
                                        listBean.setTime(mtime);
                                        listBean.setZw(Attribute_type);
                                        listBean.setIM_Id_from(mIM_id);
                                        listBean.setIM_Id_my(ConstantSMS.getInstance().getUser(context).getIm_name());
                                        listBean.setNum(num);

                                        // The update and save results are only logged; a failed
                                        // write does not stop the notification step.
                                        m = MyDB.getInstance().update(listBean);
                                        System.out.println("b==" + m + ":" + num);
                                    } else {
                                        ChatListBean chat = new ChatListBean();
                                        // A first row starts at 1 unread, or at 0 when this
                                        // sender's chat is already open.
                                        if (ConstantSMS.getInstance().getIm_Id().equals(mIM_id)) {
                                            num = 0;
                                        } else {
                                            num = 1;
                                        }
                                        chat.setContent(textcontent);
                                        chat.setName(Attribute_name);
                                        chat.setImg(Attribute_img);
                                        chat.setType(Attribute_zw);
                                        chat.setTime(mtime);
                                        chat.setZw(Attribute_type);
                                        chat.setIM_Id_from(mIM_id);
                                        chat.setIM_Id_my(ConstantSMS.getInstance().getUser(context).getIm_name());
                                        chat.setNum(num);
                                        m = MyDB.getInstance().save(chat);
                                        System.out.println("b1==" + m + ":" + num);
                                    }

                                    //通知栏
                                    if (ConstantSMS.getInstance().getIm_Id().equals("")) {//说明你没有和Id_my聊天
                                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        // The extras pass the sender's name and id as title and
                                        // userId, plus the current user's profile fields, so
                                        // ChatActivity can open this conversation. NEW_TASK is
                                        // needed because the launch does not come from an
                                        // activity.
                                        Intent intent = new Intent(context, ChatActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("title", Attribute_name);
                                        intent.putExtra("userId", mIM_id);
                                        intent.putExtra("myname", ConstantSMS.getInstance().getUser(context).getUsername());
                                        intent.putExtra("myimg", ConstantSMS.getInstance().getUser(context).getAvatar());
                                        intent.putExtra("myzw", ConstantSMS.getInstance().getUser(context).getAttribute1());
                                        intent.putExtra("mytype", ConstantSMS.getInstance().getUser(context).getAttribute2());
                                        // Request code 1 is fixed and FLAG_CANCEL_CURRENT replaces
                                        // the previous pending intent, so tapping the single
                                        // notification opens the most recent sender.
                                        PendingIntent mResultIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                        Notification.Builder builder = new Notification.Builder(context);
                                        builder.setSmallIcon(R.drawable.log);
                                        builder.setDefaults(Notification.DEFAULT_SOUND);
                                        builder.setContentTitle("示例诊所消息");
                                        builder.setContentIntent(mResultIntent);
                                        builder.setContentText(textcontent);
                                        builder.build();
                                        // From API 26 a notification must name a channel.
                                        // Re-creating a channel that already exists is harmless,
                                        // and the channel id must be set before the build on the
                                        // next lines.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel(MNOTIFICATION_ID + "", "示例诊所", NotificationManager.IMPORTANCE_DEFAULT);
                                            mNotificationManager.createNotificationChannel(notificationChannel);
                                            builder.setChannelId(MNOTIFICATION_ID + "");
                                        }
                                        Notification mNotification = builder.build();
                                        // Auto-cancel removes the notification once the user taps
                                        // it.
                                        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        mNotificationManager.notify(MNOTIFICATION_ID, mNotification);
                                        if (newchat != null) {
                                            newchat.newdata();
                                        }
                                    }

                                } catch (HyphenateException e) {
                                    System.out.println("e============" + e);
                                    e.printStackTrace();
                                }

                                break;
                            // Same flow as the text branch, but the stored and notified content is
                            // the fixed "[图片]" placeholder. The thumbnail path is only logged, and
                            // an update here does refresh the stored name.
                            case IMAGE: //图片消息  接收到的消息
                                EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
                                String filePath = imageBody.thumbnailLocalPath();
                                System.out.println("filePath===" + filePath);
                                try {
                                    String textcontent1 = "[图片]";
                                    String Attribute_img = message.getStringAttribute("myimg");
                                    String Attribute_zw = message.getStringAttribute("myzw");
                                    String Attribute_type = message.getStringAttribute("mytype");
                                    long mtime = message.getMsgTime();
                                    String mIM_id1 = message.getFrom();
                                    System.out.println("Attribute_name===" + Attribute_name);
                                    System.out.println("Attribute_img===" + Attribute_img);
                                    ChatListBean listBean = (ChatListBean) MyDB.getInstance().selector(ChatListBean.class, ConstantSMS.getInstance().getUser(context).getIm_name(), mIM_id1);
                                    boolean m1;
                                    int num = 0;
                                    if (listBean != null) {
                                        num = listBean.getNum();
                                        if (ConstantSMS.getInstance().getIm_Id().equals(mIM_id1)) {
                                            num = 0;
                                        } else {
                                            num++;
                                        }
                                        listBean.setContent(textcontent1);
                                        listBean.setName(Attribute_name);
                                        listBean.setImg(Attribute_img);
                                        listBean.setType(Attribute_zw);
                                        listBean.setTime(mtime);
                                        listBean.setZw(Attribute_type);
                                        listBean.setIM_Id_from(mIM_id1);
                                        listBean.setIM_Id_my(ConstantSMS.getInstance().getUser(context).getIm_name());
                                        listBean.setNum(num);
                                        m1 = MyDB.getInstance().update(listBean);
                                        System.out.println("b==" + m1 + ":" + num);
                                    } else {
                                        ChatListBean chat = new ChatListBean();
                                        if (ConstantSMS.getInstance().getIm_Id().equals(mIM_id1)) {
                                            num = 0;
                                        } else {
                                            num = 1;
                                        }
                                        chat.setContent(textcontent1);
                                        chat.setName(Attribute_name);
                                        chat.setImg(Attribute_img);
                                        chat.setType(Attribute_zw);
                                        chat.setTime(mtime);
                                        chat.setZw(Attribute_type);
                                        chat.setIM_Id_from(mIM_id1);
                                        chat.setIM_Id_my(ConstantSMS.getInstance().getUser(context).getIm_name());
                                        chat.setNum(num);
                                        m1 = MyDB.getInstance().save(chat);
                                        System.out.println("b1==" + m1 + ":" + num);
                                    }

                                    //通知栏
                                    if (ConstantSMS.getInstance().getIm_Id().equals("")) {//说明你没有和Id_my聊天
                                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                        Intent intent = new Intent(context, ChatActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("title", Attribute_name);
                                        intent.putExtra("userId", mIM_id1);
                                        intent.putExtra("myname", ConstantSMS.getInstance().getUser(context).getUsername());
                                        intent.putExtra("myimg", ConstantSMS.getInstance().getUser(context).getAvatar());
                                        intent.putExtra("myzw", ConstantSMS.getInstance().getUser(context).getAttribute1());
                                        intent.putExtra("mytype", ConstantSMS.getInstance().getUser(context).getAttribute2());
                                        PendingIntent mResultIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                        Notification.Builder builder = new Notification.Builder(context);
                                        builder.setSmallIcon(R.drawable.log);
                                        builder.setDefaults(Notification.DEFAULT_SOUND);
                                        builder.setContentTitle("示例诊所消息");
                                        builder.setContentIntent(mResultIntent);
                                        builder.setContentText(textcontent1);
                                        builder.build();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            NotificationChannel notificationChannel = new NotificationChannel(MNOTIFICATION_ID + "", "示例诊所", NotificationManager.IMPORTANCE_DEFAULT);
                                            mNotificationManager.createNotificationChannel(notificationChannel);
                                            builder.setChannelId(MNOTIFICATION_ID + "");
                                        }
                                        Notification mNotification = builder.build();
                                        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                                        mNotificationManager.notify(MNOTIFICATION_ID, mNotification);
                                        if (newchat != null) {
                                            newchat.newdata();
                                        }
                                    }

                                } catch (HyphenateException e) {

                                    e.printStackTrace();
                                }
                                break;
                            // Video messages do not touch the chat list or notifications; only the
                            // local thumbnail path is read and logged.
                            case VIDEO:
                                //视频消息  接收到的消息
                                String videoFilePath = ((EMVideoMessageBody) message.getBody()).getLocalThumb();
                                System.out.println("filePath===" + videoFilePath);
                                break;
                            default:
                                System.out.println("default===");
                        }

                    }

                    System.out.println("messages=1==");

                }

                @Override
                public void onCmdMessageReceived(List<EMMessage> messages) {
                    // The size check keeps get(0) from throwing on an empty batch; the read,
                    // delivered and recalled callbacks below follow the same log-only pattern.
                    if (messages.size() != 0) {
                        System.out.println("messages=2==" + messages.get(0).getFrom());
                    }

                    System.out.println("messages=2==");
                }

                @Override
                public void onMessageRead(List<EMMessage> messages) {
                    if (messages.size() != 0) {
                        System.out.println("messages=3==" + messages.get(0).getFrom());
                    }

                    System.out.println("messages=3==");
                }

                @Override
                public void onMessageDelivered(List<EMMessage> messages) {
                    //消息被送达的监听
                    if (messages.size() != 0) {

                        System.out.println("messages=4==" + messages.get(0).getFrom());
                    }

                    System.out.println("messages=4==");
                }

                @Override
                public void onMessageRecalled(List<EMMessage> messages) {
                    if (messages.size() != 0) {
                        System.out.println("messages=5==" + messages.get(0).getFrom());
                    }
                    System.out.println("messages=5==");
                }

                @Override
                public void onMessageChanged(EMMessage message, Object change) {

                }
            });
        }
    }


    /**
     * Keys are lowercased so "ALICE" and "alice" share one entry. When logged in, it returns the
     * cached user or a fresh bare one; a fresh user is stored only when the map is first created.
     * For example, after setcontactList("Alice", img, "A"), getUserInfo("ALICE") returns the
     * cached user with that avatar and nickname.
     */
    private EaseUser getUserInfo(String username) {
        username = username.toLowerCase();
        EaseUser user = null;
        if (isLoggedIn()) {//是否登录
            if (contactList == null) {
                user = new EaseUser(username);
                contactList = new Hashtable<String, EaseUser>();
                contactList.put(username, user);
            } else {
                user = contactList.get(username);
                if (user == null) {
                    user = new EaseUser(username);
                }
            }
        }
        // Only the not-logged-in path reaches here, and only that path gets the initial letter
        // set.
        if (user == null) {
            user = new EaseUser(username);
            EaseCommonUtils.setUserInitialLetter(user);
        }
        System.out.println("user.getAvatar===1====" + username + ":" + user.getAvatar() + ":" + user.getNickname());
        return user;
    }


    /**
     * Called from the message listener with the sender id and the myimg and myname attributes. It
     * creates or reuses the cached EaseUser under the lowercased id.
     */
    public void setcontactList(String username, String avatar, String nickname) {
        username = username.toLowerCase();
        EaseUser user = null;
        if (isLoggedIn()) {//是否登录
            if (contactList == null) {
                user = new EaseUser(username);
                contactList = new Hashtable<String, EaseUser>();
                System.out.println("user.getAvatar()===0====" + user.getAvatar());
            } else {
                user = contactList.get(username);
                if (user == null) {
                    user = new EaseUser(username);
                    System.out.println("user.getAvatar()===1====" + user.getAvatar());
                }

            }
        }
        if (user == null) {
            user = new EaseUser(username);
            EaseCommonUtils.setUserInitialLetter(user);
        }

        // Each call overwrites avatar and nickname, so the latest message's attributes win over
        // earlier ones.
        user.setAvatar(avatar);
        user.setNickname(nickname);
        System.out.println("username==" + username + ";avatar==" + user.getAvatar());
        contactList.put(username, user);
    }

    /**
     * Reports whether the SDK holds a previous login session, which auto-login restores; it does
     * not check that the connection is currently up.
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }


    /**
     * data sync listener
     */
    public interface DataSyncListener {
        /**
         * sync complete
         *
         * @param success true：data sync successful，false: failed to sync data
         */
        void onSyncComplete(boolean success);
    }

}
