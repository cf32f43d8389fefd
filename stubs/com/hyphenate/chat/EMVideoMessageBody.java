// A small stand-in for the chat SDK (com.hyphenate), written for this app: the body of a video
// message. It only names the local thumbnail file; nothing is downloaded or played. The app sends
// no videos, it only reads this body on messages it receives.
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMMessageBody {

    private final String localThumb;

    public EMVideoMessageBody(String localThumb) {
        this.localThumb = localThumb;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    @Override
    public String toString() {
        return "video:" + localThumb;
    }
}
