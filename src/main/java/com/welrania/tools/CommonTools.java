/*
 * Static helpers for an Android app: device identifiers, network state, asset reading, lenient
 * number parsing, dialog and image sizing, JSON text building, input checks, encoding and
 * phone-number formatting. Most device and resource lookups go through
 * GuoAoApplication.getInstance() and its shared metrics, so the application object must exist
 * before they run. Two results are cached in static fields on first use, the device UUID and the
 * default dialog width, and later calls return the cached value. The encoding helpers chain
 * getString, a Base64 step and DESUtils.encode, and catch failures so that they return a fallback
 * string instead of throwing.
 */
package com.welrania.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonPrimitive;
import com.welrania.GuoAoApplication;
import com.welrania.base.BaseAct;
import com.welrania.base.LoadingAct;
import com.welrania.imgcache.ImageFetcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.http.util.EncodingUtils;

/**
 * 公共的一些方法
 */
public class CommonTools {

    /**
     * Charset that getFromAssets uses to decode the asset bytes.
     */
    private static final String ENCODING = "UTF-8"; //字符编码
    /**
     * Cached result of getUUID; once set it stays for the life of the process.
     */
    private static String uuid;

    /**
     * 得到标识设备的UUID
     *
     * @return 标识设备的UUID
     */
    public static String getUUID() {
        // The value is computed only while the cache is empty; later calls return the stored
        // string without querying the telephony service again.
        if (TextUtils.isEmpty(uuid)) {
            final TelephonyManager tm = (TelephonyManager) GuoAoApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with an empty string turns a null ID into the text "null", so the
            // hashCode calls below never receive null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + android.provider.Settings.Secure.getString(GuoAoApplication.getInstance()
                    .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // The most significant 64 bits come from the Android ID hash. The least significant
            // bits take the device-ID hash shifted into the upper 32 bits, ORed with the SIM
            // serial hash.
            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        }
        return uuid;
    }

    /**
     * 得到App版本号
     *
     * @return App版本号
     */
    public static String getVersion(Context mContext) {
        // Stays "" when the package lookup throws, so callers get an empty string rather than an
        // exception.
        String versionName = "";
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取手机的IMEI号码
     *
     * @return IMEI号码
     */
    public static String getIMEI() {
        // Queried on every call with no caching, unlike getUUID.
        TelephonyManager tm = (TelephonyManager) GuoAoApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    /**
     * 判断是否网路连接正常
     *
     * @return
     */
    public static boolean isNetWorkAvailable() {
        try {
            // Any exception during the lookup is logged and reported as no network.
            ConnectivityManager connectivity = (ConnectivityManager) GuoAoApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netWorkinfo = connectivity.getActiveNetworkInfo();
                // The active network must be non-null and pass both isConnected and the CONNECTED
                // state check; otherwise the result falls through to false.
                if (netWorkinfo != null && netWorkinfo.isConnected()
                        && netWorkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    Logg.v("", "网络连接正常");
                    return true;
                }
            }
        } catch (Exception e) {
            Logg.v("", e.toString());
            return false;
        }
        return false;
    }

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Scans every network, not only the active one, and returns true at the first one
            // whose type name is exactly "WIFI" and which is connected.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String getTimeStamp() {
        // Epoch millisecond values currently have 13 digits, so the cut keeps the whole value
        // while capping the length at the 13 characters getDesPin relies on.
        return String.valueOf(System.currentTimeMillis()).substring(0, 13);
    }

    public static String getDesPin(String token) {
        String timeStamp = CommonTools.getTimeStamp();// 时间戳长度必须是13位
        System.out.println("timeStamp=" + timeStamp);

        String desPin;
        try {
            // Token and timestamp are joined before encoding, so the same token gives a different
            // result each millisecond; if encoding throws, the raw token is returned instead.
            desPin = DESUtils.encode("YOUR_KEY", token + timeStamp);
        } catch (Exception e) {
            desPin = token;
            e.printStackTrace();
        }
        return desPin;
    }

    /**
     * 从assets目录中读取文本
     *
     * @param fileName 文件名
     * @return 文本内容
     */
    public static String getFromAssets(String fileName) {
        String result = "";
        try {
            // A missing asset throws inside the try, and the empty result is returned.
            InputStream in = GuoAoApplication.getInstance().getResources().getAssets().open(fileName);
            // available() is taken as the full asset size, and the buffer is filled with a single
            // read.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, CommonTools.ENCODING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*****
     * 返回删除所有空格的字符串
     *
     * @param str
     * @return 删除所有空格的字符串
     */
    public static String getReplacedBackSpaceString(String str) {
        // Null or empty input becomes "". The ends are trimmed of whitespace, and inner ordinary
        // spaces are removed, but inner tabs survive.
        return getString(getString(str).trim().replaceAll(" ", ""));
    }

    public static String getString(String str) {
        // Maps null and "" to "" and returns any other string unchanged, so callers can chain
        // string methods without a null check.
        return TextUtils.isEmpty(str) ? "" : str;
    }

    /**
     * 将字符串转化为int
     *
     * @param str
     * @return
     */
    public static int string2int(String str) {
        int i = 0;
        try {
            // Null, empty, decimal or out-of-range text fails to parse and leaves 0; for example
            // "12.5" gives 0.
            i = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 将字符串转化为long
     *
     * @param str
     * @return
     */
    public static long string2long(String str) {
        long i = 0;
        // Same fallback as string2int: any parse failure, including null, returns 0.
        try {
            i = Long.parseLong(str);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 将字符串转化为double
     *
     * @param str
     * @return
     */
    public static double string2double(String str) {
        double i = 0;
        // Null or non-numeric text returns 0.0.
        try {
            i = Double.parseDouble(str);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 将字符串转化为float
     *
     * @param str
     * @return
     */
    public static float string2float(String str) {
        float i = 0;
        // Null or non-numeric text returns 0f.
        try {
            i = Float.parseFloat(str);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Pixel width cached by getDefaultDialogWidth; 0 means it has not been computed yet.
     */
    private static int defaultDialogWidth = 0;

    /**
     * 得到Dialog的默认宽度
     *
     * @return
     */
    public static int getDefaultDialogWidth() {
        if (defaultDialogWidth == 0) {
            DisplayMetrics dm = GuoAoApplication.metrics;

            // Example: 1080 px at density 3 is 360 dp, which takes the 60 dp margin, so the width
            // is (360 - 60) * 3 = 900 px. Below 340 dp the margin is 40 dp, and from 380 dp up it
            // is 100 dp.
            int widthDp = (int) (dm.widthPixels / dm.density);
            int interval = 60;
            if (widthDp < 340) {
                interval = 40;
            } else if (widthDp >= 380) {
                interval = 100;
            }
            defaultDialogWidth = (int) ((widthDp - interval) * dm.density);
        }
        return defaultDialogWidth;
    }

    /**
     * 用于设置ImageFetcher
     *
     * @return
     */
    public static ImageFetcher getImageFetcher(Context context, int width, int height) {

        int minW = 180;
        int minH = 180;
        // 当取不到值的时候 给一个默认值
        width = Math.max(minW, width);
        height = Math.max(minH, height);

        // The context must be a BaseAct; any other type fails this cast with ClassCastException
        // before the null check runs.
        BaseAct baseAct = (BaseAct) context;
        ImageFetcher imageFetcher;
        if (baseAct != null && !baseAct.isFinishing()) {
            DisplayMetrics dm = GuoAoApplication.metrics;
            float density = dm.density;
            int imageSizeW = (int) (width * density);
            int imageSizeH = (int) (height * density);

            // The pixel sizes are set on the activity before its getImageFetcher is called; a null
            // or finishing activity yields null instead.
            baseAct.setImageFetcherWidth(imageSizeW);
            baseAct.setImageFetcherHeight(imageSizeH);

            imageFetcher = baseAct.getImageFetcher();
        } else {
            imageFetcher = null;
        }

        return imageFetcher;
    }

    /**
     * 得到头像列表
     *
     * @param headerImages
     * @return
     */
    public static List<String> getHeaderImages(String headerImages) {
        List<String> headerList = new ArrayList<String>();
        if (!TextUtils.isEmpty(headerImages)) {
            // Empty pieces are skipped, so "a,,b," gives [a, b]. Null or empty input gives an
            // empty list, never null.
            for (String data : headerImages.split(",")) {
                if (!TextUtils.isEmpty(data)) {
                    headerList.add(data);
                }
            }
            return headerList;
        }
        return headerList;
    }

    public static String getFirstHeaderImage(String headerImages) {
        List<String> headerList = getHeaderImages(headerImages);
        // Returns the first non-empty entry, or "" when there is none.
        if (headerList == null || headerList.size() == 0) {
            return "";
        } else {
            return headerList.get(0);
        }
    }

    /**
     * 设置显示指示View
     *
     * @param context
     * @param flag
     */
    public static final void setLoadingVisible(Context context, boolean flag) {
        if (context != null && context instanceof LoadingAct) {
            LoadingAct loadingAct = (LoadingAct) context;
            if (loadingAct != null && !loadingAct.isFinishing()) {
                // Passes a fixed 0.5f as the second argument. Contexts that are not a LoadingAct,
                // or are finishing, are ignored.
                loadingAct.setLoadingVisible(flag, 0.5f);
            }
        }
    }

    public static String hashMapToJson(HashMap map) {// 直接用Map取得
        if (map == null || map.isEmpty()) {
            return "{}";
        }
        String string = "{";
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            // Gson's JsonPrimitive prints as a quoted, escaped JSON string, so every key and
            // non-null value becomes a string: {age=3} gives {"age":"3"}. Null values are written
            // as the bare literal null.
            string += new JsonPrimitive(String.valueOf(e.getKey())) + ":";
            string += (e.getValue() == null ? "null" : new JsonPrimitive(e.getValue().toString())) + ",";
        }
        // Cuts the trailing comma. The early return for an empty map guarantees at least one comma
        // exists.
        string = string.substring(0, string.lastIndexOf(","));
        string += "}";
        return string;
    }

    /**
     * 关闭键盘
     * @param context
     */

    public static void closeInputWindow(Context context) {
        // The context must be an Activity. The keyboard is hidden only when the input method is
        // active and some view has focus.
        Activity baseAct = (Activity) context;
        if (baseAct != null && !baseAct.isFinishing()) {

            InputMethodManager imm = (InputMethodManager) baseAct
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // 显示或者隐藏输入法
            if (imm.isActive() && baseAct.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(baseAct.getCurrentFocus()
                        .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 字符串进行加密和UrlCode
     * @param str
     * @return
     */
    public static String string2DesWithUrlCode(String str) {

        String encrypted = "";
        try {
            // Null becomes "" first, then the text goes through Base64.encode and DESUtils.encode.
            // Any failure leaves encrypted as "", which is still passed on.
            str = Base64.encode(getString(str).getBytes());
            encrypted = DESUtils.encode("YOUR_KEY", str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string2UrlCode(encrypted);
    }

    /**
     * 字符串进行UrlCode
     * @param str
     * @return
     */
    public static String string2UrlCode(String str) {
        // Returns its input unchanged, so string2DesWithUrlCode returns the encoded string as is.
        return str;
    }

    /**
     * 字符串进行加密
     * @param str
     * @return
     */
    public static String string2Des(String str) {
        String encrypted = "";
        try {
            // Unlike string2DesWithUrlCode, this uses Android's Base64 with DEFAULT flags and
            // passes the resulting bytes to DESUtils.encode; a failure returns "".
            encrypted = DESUtils.encode("YOUR_KEY",
                    android.util.Base64.encode(getString(str).getBytes(), android.util.Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encrypted;
    }

    /**
     * 检测手机号的格式
     *
     * @param phone
     * @return
     */
    public static boolean CheckPhone(String phone) {
        boolean flag = false;
        // Requires a leading 1 and exactly 11 digits: "13800000000" passes, while "23800000000" or
        // a 12-digit number fails.
        if (phone == null || !phone.startsWith("1")) {
            return false;
        }

        String check = "^\\d{11}$";
        Pattern p = Pattern.compile(check);
        Matcher m = p.matcher(phone);
        flag = m.matches();
        return flag;
    }


    //只允许输入汉字或字母

    public static boolean CheckName(String name) {
        boolean flag = false;

        if (name == null) {
            return false;
        }

        Pattern p = Pattern.compile("^[\u4e00-\u9fa5a-zA-Z]+$");
        Matcher m = p.matcher(name);
        flag = m.matches();
        return flag;
    }

    //密码需包含数字、英文的组合，不可为纯数字或者纯英文

    public static boolean CheckPassWord(String password) {
        boolean flag = false;
        if (password == null) {
            return false;
        }

        // matches() needs the whole string to fit one branch, so the last character must belong to
        // the later class: "ab12" and "12ab" pass, "a1!" fails.
        Pattern p = Pattern.compile(".*[a-zA-Z].*[0-9]|.*[0-9].*[a-zA-Z]");
        Matcher m = p.matcher(password);
        flag = m.matches();
        return flag;
    }

    //密码不少于6位

    public static boolean CheckPassWordLengh(String passwordLengh) {
        boolean flag = false;
        // Counts encoded bytes rather than characters, so a character that encodes to several
        // bytes counts several times; null input throws.
        if (passwordLengh.getBytes().length >= 6) {

            return true;
        }
        return flag;
    }


    //地址簿的长度大于等于2个字符，小于8个字符

    public static boolean CheckDiZhiBoLengh(String DiZhiBoLengh) {
        boolean flag = false;
        // Accepts 2 to 7 characters inclusive; null input throws.
        if (DiZhiBoLengh.length() >= 2 && DiZhiBoLengh.length() < 8) {

            return true;
        }
        return flag;
    }

    //地址簿只允许输入汉字或字母和数字

    public static boolean CheckDiZhiBo(String name) {
        boolean flag = false;

        if (name == null) {
            return false;
        }

        // CJK characters, ASCII letters and digits only, with at least one character; matches()
        // applies the pattern to the whole string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5a-zA-Z0-9]+");
        Matcher m = p.matcher(name);
        flag = m.matches();
        return flag;
    }


    /*号码按3-4-4分段*/

    public static String getPhoneNum(String phoneNum) {
        String num = "";
        if (phoneNum == null) {
            phoneNum = "";
        } else if (phoneNum.length() >= 11) {
            StringBuffer sb = new StringBuffer();
            int[] sqitRule = {3, 4, 4};
            int index = 0;
            for (int j = 0; j < sqitRule.length; j++) {
                for (int i = 0; i < sqitRule[j]; i++) {
                    // Walks the first 11 characters in groups of 3, 4 and 4 with a space after
                    // each group, so "13812345678" gives "138 1234 5678"; characters past the
                    // eleventh are dropped.
                    sb.append(phoneNum.charAt(index));
                    index++;
                }
                sb.append(" ");
            }
            // Removes the space appended after the last group.
            num = sb.toString().substring(0, sb.toString().length() - 1);
            phoneNum = num;
        }
        return phoneNum;
    }

    /**
     * 判断程序是否在后台
     *
     * @param context
     * @return
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the top task. Returns true when its top activity belongs to another
        // package, and false when the list is empty or this app is on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }


/*将首尾各两个字符倒序交换，中间部分不变*/
    public static String charAt(String string){

        // Example: "abcdef" becomes "fe" + "cd" + "ba" = "fecdba", and "abcd" becomes "dcba".
        // Input shorter than four characters makes a substring call throw.
        StringBuffer buffer=new StringBuffer(string);


        /*取出俩边的字符*/
        String first=buffer.substring(0,1);
        String second=buffer.substring(1,2);
        String last=buffer.substring(buffer.length()-1, buffer.length());
        String beforeLast=buffer.substring(buffer.length()-2, buffer.length()-1);

        /*取出中间部分*/
        String middle=buffer.substring(2, buffer.length()-2);

        return last+beforeLast+middle+second+first;



    }

    public static  String charAt1(String string){


            // Produces the same swap as charAt, built character by character, and prints the
            // result; input shorter than four characters throws here too.
            char endChar = string.charAt(string.length()-1);
            char nextChar = string.charAt(string.length()-2);
            char startChar = string.charAt(0);    // s.charAt(0) 获取s的第一个字符
            char startNextChar = string.charAt(1);
            String middle =string.substring(2,string.length()-2);
            StringBuffer buffer = new StringBuffer();
            // append(char) 在buffer末尾追加一个字符
            buffer.append(endChar);
            buffer.append(nextChar);
            buffer.append(middle);
            buffer.append(startNextChar);
            buffer.append(startChar);

            System.out.print("输出的字符串newStr = " + buffer.toString());
            return buffer.toString();



    }

    /**
     * 过滤特殊字符
     *
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // The listed ASCII and full-width punctuation, newline and tab are deleted, then the ends
        // are trimmed, so "a,b。c " gives "abc". Null input throws.
        String regEx = "[~，。~,./\\:*?<>|\"\n\t@！#￥%……&()？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

}
