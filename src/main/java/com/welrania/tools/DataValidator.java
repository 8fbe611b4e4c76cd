/*
 * Regex checks on phone numbers, passwords, Chinese text, zero strings, money amounts and mixed
 * text, each delegating to baseCheck. baseCheck compiles the pattern on every call, and null input
 * throws from Pattern.matcher.
 */
package com.welrania.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 检测是否为合法的用户名,密码,电话号,汉字,英文
 */
public class DataValidator {


    /**
     * @param str  原字符串
     * @param rex  正则表达式
     * @return 如果符合返回true 否则返回false
     */
    public static boolean baseCheck(String str, String rex) {
        // matches() tests the entire input, so patterns without ^ and $ are still anchored at both
        // ends.
        Pattern pattern = Pattern.compile(rex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }



    /**
     * 判断是否是手机号
     *
     * @param str
     * @return
     */

    public static boolean shifoushihafashoujihao(String str) {

        //手机号码验证正则表达式
        return baseCheck(str, "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");


    }


    /**
     * 检测密码的格式
     *
     * @param str
     * @return
     */
    public static boolean checkPassword(String str) {
        // The lookaheads reject all-digit and all-letter input, and the rest must be 6 to 20
        // letters or digits: "abc123" passes, "abc12!" fails.
        return baseCheck(str, "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
    }

    /**
     * 判断是否是由汉字组成
     *
     * @param str
     * @return
     */
    public static boolean isChinese(String str) {
        // The * quantifier lets an empty string pass.
        return baseCheck(str, "^[\u4e00-\u9fa5]*$");
    }


    /**
     * 判断是否是由汉字，字母和数字组成
     *
     * @param str
     * @return
     */
    public static boolean checkText(String str) {
        return baseCheck(str, "[a-zA-Z0-9\u4E00-\u9FA5]+");
    }

    /**
     * 判断是否是由汉字，字母组成
     *
     * @param str
     * @return
     */
    public static boolean checkCNEH(String str) {
        return baseCheck(str, "[a-zA-Z\u4E00-\u9FA5]+");
    }

    /**
     * 判断字符串是否是0,全匹配
     *
     * @param str
     * @return haveNothing true:字符串不能为空 false 字符串可以为空
     */
    public static boolean isZeroStr(String str, boolean haveNothing) {

        // With haveNothing true at least one 0 is required; with false, "" is accepted as well.
        return haveNothing ? baseCheck(str, "[0]+") : baseCheck(str, "[0]*");
    }

    /**
     * 判断字符串只是数字或者小数点后两位  大于等于0
     *
     * @param str
     * @return
     */
    public static boolean isMoney(String str) {
        // No leading zero except a lone 0, then an optional dot with up to two digits: "0.5",
        // "12.34" and "12." pass, while "01" and "1.234" fail.
        return baseCheck(str, "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$");
    }

    /**
     * 判断字符串是否只由标点符号、英文字母、数字和汉字组成
     * 不是其中的过滤掉
     *
     * @param str
     * @return
     */
    public static String[] checkTextWithoutEmoji(String str) {
        String[] result = new String[2];
        // result[0] is "0" or "1", and result[1] holds the filtered text only when the check
        // fails, otherwise it stays "". An empty input fails because + needs at least one
        // character.
        result[0] = "0"; //0表示合法 1表示非法
        result[1] = "";
        //\p{P} 表示标点符号

        boolean ok = baseCheck(str, "[\\p{P}a-zA-Z0-9\u4E00-\u9FA5]+");

        if (!ok) {
            result[0] = "1";

            //^与[]搭配一起使用时表示除了[]中的字符以外的字符
            result[1] = str.replaceAll("[^[\\p{P}a-zA-Z0-9\u4E00-\u9FA5]+]", "");
        }

        return result;
    }

    /**
     * 判断字符串是否只由数字和汉字组成
     */

    public static boolean checkSearchText(String str) {
        return baseCheck(str, "[0-9\u4E00-\u9FA5]+");
    }

    /**
     * 判断是否是由数字组成
     *
     * @param str
     * @return
     */
    public static boolean checkDigitalText(String str) {
        return baseCheck(str, "[0-9]+");
    }

    /*判断是否由汉字组合*/

    public static boolean checkChineselText(String str) {
        return baseCheck(str, "[\u4E00-\u9FA5]+");
    }


}
