// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: the base of the chat activity, a plain support FragmentActivity so it can host
// EaseChatFragment. It adds nothing.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
