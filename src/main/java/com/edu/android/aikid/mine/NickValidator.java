package com.edu.android.aikid.mine;

import java.util.regex.Pattern;

/**
 * The nickname rule, one for the account edit (ShopService.isNickNameValid) and the profile edit:
 * 1 to 10 characters, each a Chinese character, a letter or a digit (R.string.nick_nomatch_rule
 * tells the user so).
 */
public class NickValidator {
    private static final Pattern RULE = Pattern.compile("[\\u4e00-\\u9fa5A-Za-z0-9]{1,10}");

    public static boolean isValid(String nickName) {
        // matches() needs the whole name to fit the rule, so a space or an 11th character fails.
        // Null fails too.
        return nickName != null && RULE.matcher(nickName).matches();
    }
}
