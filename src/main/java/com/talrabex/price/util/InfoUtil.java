/*
 * Appends info to text after a space unless info is empty or the literal "null"; for example,
 * ("Price", "10") gives "Price 10".
 */
package com.talrabex.price.util;

import android.text.TextUtils;

public class InfoUtil {

    public static String addTextInfo(String text, String info){
        if(!TextUtils.isEmpty(info)&&!"null".equals(info)){
            text = text + " " + info;
        }
        return text;
    }
}
