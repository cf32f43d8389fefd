// A small stand-in for the chat SDK (com.hyphenate), written for this app: the body of an image
// message. It only names the local thumbnail file; nothing is downloaded or shown. The app sends
// no images, it only reads this body on messages it receives.
package com.hyphenate.chat;

public class EMImageMessageBody extends EMMessageBody {

    private final String thumbnailLocalPath;

    public EMImageMessageBody(String thumbnailLocalPath) {
        this.thumbnailLocalPath = thumbnailLocalPath;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    @Override
    public String toString() {
        return "image:" + thumbnailLocalPath;
    }
}
