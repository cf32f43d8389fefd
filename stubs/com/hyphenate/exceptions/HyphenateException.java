// A small stand-in for the chat SDK (com.hyphenate), written for this app: the checked exception
// the SDK throws, here only by EMMessage.getStringAttribute for a missing attribute.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    public HyphenateException(String description) {
        super(description);
    }
}
