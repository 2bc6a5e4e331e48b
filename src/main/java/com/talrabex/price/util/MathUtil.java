package com.talrabex.price.util;

/**
 * Modifies a sting adding space at every third sign. The result is more attractive.
 */
public class MathUtil {
    /**
     * Groups digits by three from the right: 1234567 gives "1 234 567". The sign is grouped like a
     * digit: -123456 gives "- 123 456".
     */
    public static String digitNumber(int num){
        String strNum = String.valueOf(num);
        String res = "";

        int j =1;    // digits placed so far
        for (int i = strNum.length() - 1; i >= 0; i--) {
            res = strNum.charAt(i) + res;
            // i>0 prevents a leading space: 123456 gives "123 456".
            if(j%3==0 && i>0) {
                res = " " + res;
            }
            j++;
        }
        return res;
    }

    /**
     * @param strNum the sting will not be present in float format
     * @return string with digit grouping
     */
    public static String digitNumber(String strNum){
        String res = "";

        int j = 1;    // digits placed so far
        for (int i = strNum.length() - 1; i >= 0; i--) {
            res = strNum.charAt(i) + res;
            if(j%3==0 && i>0) {
                res = " " + res;
            }
            j++;
        }
        return res;
    }

    /**
     * Groups the integer part and keeps the fraction, except ".0", which is dropped and replaced
     * by a leading space: "0012345.50" gives "12 345.50", and "1000.0" gives " 1 000".
     */
    public static String digitString(String text){
        text = getTrueString(text);
        int pos = text.indexOf(".", 0);
        String textZero = "";
        if(pos==-1) {
            pos = text.length();
        }
        else {
            textZero = text.substring(pos);
        }
        boolean noneConcat = textZero.equals(".0") ? true : false;
        String analyze = text.substring(0, pos);

        String res = digitNumber(analyze);
        if(!noneConcat){
            res = res.concat(text.substring(pos,text.length()));
        }
        res = noneConcat ? " " + res : res;
        return res;
    }

    /**
     * Removes all spaces and leading zeros, keeping a lone "0". This is not convert to float.
     */
    private static String getTrueString(String text){
        String s = text.replaceAll("\\s+", "");
        if(!s.equals("0")) {
            // A zero before the point is removed too: "0.5" becomes ".5".
            while((s.length() > 0) && (s.charAt(0) == '0') && (s.length() > 1)){
                s = s.replaceFirst("0", "");
            }
        }
        return s;
    }

    /**
     * Removes the leading occurrences of the given symbol.
     * For example: text = 000536, num = "0". Result is 536.
     */
    public static String removeUntil(String text, String num){
        String s = text;
        int i = 0;
        // num must be non-empty. Only its first character is compared, and replaceFirst treats num
        // as a regular expression.
        while((s.length() > 0) && ((s.charAt(i) == num.charAt(0))||(s.charAt(i) == '\0'))){
            s = s.replaceFirst(num, "");
        }
        return s;
    }


}
