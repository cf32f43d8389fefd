// A small stand-in for the EaseUI kit of the chat SDK (com.hyphenate.easeui), written for this
// app: the one helper the app uses, which sets a user's initial letter.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {

    /**
     * Sets the first letter of the nickname, or of the user name when there is no nickname,
     * upper-cased; "#" when both are empty.
     */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNickname();
        if (name == null || name.length() == 0) {
            name = user.getUsername();
        }
        if (name == null || name.length() == 0) {
            user.setInitialLetter("#");
        } else {
            // Unlike the kit, there is no pinyin conversion, and a first character that is not a
            // letter is kept instead of becoming "#".
            user.setInitialLetter(name.substring(0, 1).toUpperCase());
        }
    }
}
