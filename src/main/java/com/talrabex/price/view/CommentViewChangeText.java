/*
 * Callback that the comment views call after each text change.
 */
package com.talrabex.price.view;

public interface CommentViewChangeText {

    void changeText();

}
