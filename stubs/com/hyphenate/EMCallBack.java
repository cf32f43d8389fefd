// A small stand-in for the chat SDK (com.hyphenate), written for this app: the result callback of
// login and logout. It carries no behaviour of its own.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
