// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: the kit's singleton. Its first init for an Application sets up the SDK (EMClient) with the
// given options, or default ones when none are given; later calls with the same Application return
// true without setting it up again. A new Application is a new process (under Robolectric every test
// makes one), so the SDK is set up again. It also holds the user profile provider. Nothing else of
// the kit (notifier, emoji, settings) is here.
package com.hyphenate.easeui;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUI {

    private static EaseUI instance;

    private Context sdkContext;
    private EaseUserProfileProvider userProvider;

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (sdkContext == context.getApplicationContext()) {
            return true;
        }
        EMClient.getInstance().init(context, options == null ? new EMOptions() : options);
        sdkContext = context.getApplicationContext();
        return true;
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    /**
     * Gives the kit a user's avatar and nickname.
     */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }
}
