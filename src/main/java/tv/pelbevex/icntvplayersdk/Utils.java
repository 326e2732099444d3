/*
 * Static helpers for the package. It logs with a trail of caller frames and reads Android system
 * properties by reflection. A background thread copies logcat output into a file on external
 * storage until exitRecord raises the shared volatile exit flag; that flag is the only link
 * between the two calls. Package names are checked by hashing them with md5 and looking the hash
 * up in a static allow list. The list is seeded at class load and extended from a comma-separated
 * constant on each check.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Utils {
    private static final boolean printWithCaller = true;
    private static final String TAG = "SDCARD";

    /**
     * Because printWithCaller is a constant true, the else branch is never taken, and every
     * message costs a stack walk plus 15 caller entries.
     */
    static void log(String TAG, String msg) {
        if (printWithCaller) {
            Log.i(TAG, msg + " caller=" + getCallers(15));
        } else {
            Log.i(TAG, msg);
        }
    }

    private static String getCaller(StackTraceElement[] callStack, int depth) {
        // Depth 0 maps to array index 4, skipping the topmost frames (the stack walk itself plus
        // getCallers and log). With a 10-frame stack, depths 6 and above fall off the end and
        // yield the bottom-of-stack marker.
        int i = depth+4;
        if (i >= callStack.length) {
            return "<bottom of call stack>";
        }
        StackTraceElement caller = callStack[i];
        return caller.getClassName()+"."+caller.getMethodName()+":"+caller.getLineNumber();
    }


    static String getCallers(int count) {
        StackTraceElement[] callStack = Thread.currentThread ().getStackTrace ();
        StringBuffer sb = new StringBuffer();
        // Exactly count entries are appended even past the stack bottom, so a short stack produces
        // repeated bottom-of-stack markers separated by spaces.
        for (int i=0; i<count; i++) {
            sb.append(getCaller (callStack, i)).append(" ");
        }
        return sb.toString();
    }

    /**
     * Calls android.os.SystemProperties.get(String, String) by reflection. Any failure (missing
     * class, missing method, invocation error) is printed, and defaultValue is returned unchanged.
     */
    static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(null, key, defaultValue));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns as soon as the thread starts. The thread runs logcat in threadtime format and
     * streams its output into a file named by the current time at minute resolution, so two
     * recordings started in the same minute get the same file name.
     */
    static void saveLogToSdCard() {
        // A recording after an exitRecord starts with the flag down again.
        exit = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                Process logcat = null;
                try {
                    logcat = Runtime.getRuntime().exec("logcat -v threadtime");
                    is = logcat.getInputStream();
                    String fileName = "/sdcard/"+new SimpleDateFormat("yy_MM_dd_HH_mm").format(new Date())+".txt";
                    Log.i(TAG, "将logcat输出到：" + fileName);
                    File file = new File(fileName);
                    FileOutputStream fos = null;
                    byte[] buffer = new byte[1024];
                    int n;
                    try {
                        fos = new FileOutputStream(file);
                        // The flag is checked only between reads, so after exitRecord the loop
                        // still waits for the next chunk of logcat output before stopping.
                        while (!exit) {
                            n = is.read(buffer, 0, 1024);
                            // read returns -1 only at end of stream, that is, when the logcat
                            // process closes its output.
                            if (n == -1) {
                                Log.e(TAG, "wrong");
                                break;
                            }
                            fos.write(buffer, 0, n);
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "error "+e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException inner) {
                            inner.printStackTrace();
                            Log.i(TAG, "error "+inner);
                        }
                    }
                    if (logcat != null) {
                        logcat.destroy();
                    }
                }
            }
        }).start();
        Log.i(TAG, "endRUn");
    }
    /**
     * Volatile so a write from the thread calling exitRecord becomes visible to the copying loop
     * on the other thread.
     */
    private static volatile boolean exit = false;
    static void exitRecord() {
        exit = true;
    }

    /**
     * Holds lowercase 32-character hex strings compared against md5(packageName). The list is
     * shared and static, and checkAppPermission appends to it.
     */
    private static final List<String> whiteAppList = new ArrayList<String>();
    private static final String NEWTV_WHITE_APP_LIST = "10fba7ad39227fa8c775e1cf2e058ff5";
    static {
        whiteAppList.clear();
        whiteAppList.add("fcc62f704a6fc0f98cc76988fd9ae78c");
        whiteAppList.add("0cd366d0c8b02a1647a00704aa69cc5e");

    }

    public synchronized static String getPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true when the list is empty. Otherwise it merges the constant's entries in (skipping
     * ones already present, so repeated calls do not grow the list). It then returns true only if
     * the md5 of a non-empty packageName is listed; a null or empty name gives false.
     */
    public static boolean checkAppPermission(String packageName){
        Log.e(TAG, "Checking packageName:"+packageName);
        if(whiteAppList.isEmpty()){
            return true;
        }
        // Entries are MD5 hashes of permitted package names
        String[] whiteAppList_Exclude_Encrypt = NEWTV_WHITE_APP_LIST.split(",");
        if(whiteAppList_Exclude_Encrypt!= null){
            for(String whiteAppItem_Exclude_Encrypt : whiteAppList_Exclude_Encrypt){
                if(!whiteAppList.contains(whiteAppItem_Exclude_Encrypt)) {
                    whiteAppList.add(whiteAppItem_Exclude_Encrypt);
                }
            }
        }

        for(String pleaseCheckMe : whiteAppList) {
            Log.e(TAG, "white app packageName:"+pleaseCheckMe);
        }

        if(!TextUtils.isEmpty(packageName)&&!whiteAppList.isEmpty()&&
                whiteAppList.contains(Utils.md5(packageName))){
            Log.e(TAG, "packageName:"+packageName+" is permitted");
            return true;
        }
        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, or null if the digest cannot be computed.
     * A null string throws from getBytes.
     */
    public static String md5(String string) {
        byte[] hash = null;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (hash != null) {
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Java bytes are signed, so the mask turns -1 into 255, giving "ff". A byte of
                // 0x0A masks to 10, which is below 0x10, so "0" is prepended to give "0a"; this
                // keeps the output at 32 characters.
                if ((b & 0xFF) < 0x10) hex.append("0");
                hex.append(Integer.toHexString(b & 0xFF));
            }
            return hex.toString();
        }
        return null;
    }
}
