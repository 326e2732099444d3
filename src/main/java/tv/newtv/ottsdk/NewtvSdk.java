/*
 * Singleton entry point that loads the newtvsdk native library, owns one instance of each feature
 * module, and sends configuration calls to native code. The constructor creates the NativeApiClass
 * and the module objects. initRelink then wraps NativeApiClass in a java.lang.reflect.Proxy whose
 * handler is a NativeApiRelinkInterceptor, and stores the proxy in the static nativeApiInterface.
 * init, setDebugLevel, setData, getData, getServerAddress and setServerAddress all call through
 * that proxy, so initRelink must run before any of them. The get...Obj methods return the module
 * objects made in the constructor.
 */
package tv.newtv.ottsdk;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.Map;

import tv.newtv.ottsdk.common.DeviceInfo;
import tv.newtv.ottsdk.common.NTLog;
import tv.newtv.ottsdk.common.NativeApiClass;
import tv.newtv.ottsdk.common.NativeApiInterface;
import tv.newtv.ottsdk.common.NativeApiRelinkInterceptor;
import tv.newtv.ottsdk.common.TransferData;
import tv.newtv.ottsdk.common.utils;
import tv.newtv.ottsdk.module.AD;
import tv.newtv.ottsdk.module.CheckQuery;
import tv.newtv.ottsdk.module.CmsEpg;
import tv.newtv.ottsdk.module.OttLogin;
import tv.newtv.ottsdk.module.Pay;
import tv.newtv.ottsdk.module.Upgrade;
import tv.newtv.ottsdk.module.UserCenter;
import tv.newtv.ottsdk.module.UserLog;

/**
 * NewtvSdk 主页类
 */

public class NewtvSdk {

    private static final String TAG = "newtvsdk";

    //登陆类型
    public static final int LOGIN_TYPE_COMMON = 0; //普通类型
    public static final int LOGIN_TYPE_KONKA = 1; //康佳类型
    public static final int LOGIN_TYPE_ROBOT = 2; //机顶盒类型
    public static final int LOGIN_TYPE_KONKA_MIGU = 3; //康佳咪咕类型
    public static final int LOGIN_TYPE_SONY = 4; //索尼类型

    //MAC地址类型
    public static final int MAC_TYPE_UNKNOWN = 0; //未知
    public static final int MAC_TYPE_WLAN = 1; //无线网络
    public static final int MAC_TYPE_ETH = 2; //有线网络
    public static final int MAC_TYPE_BLUETOOTH = 3; //蓝牙

    //APP升级类型
    public static final int APP_UPGRADE = 0; //APP升级
    public static final int ROM_UPGRADE = 1; //ROM升级

    //支付类型
    public static final int PAY_TYPE_WECHAT = 0; //微信支付
    public static final int PAY_TYPE_ALIPAY = 1; //支付宝支付
    public static final int PAY_TYPE_JOINT = 2; //联合支付

    //日志等级
    public static final int LOG_LEVEL_SILENT = 8;
    /**
     * Levels rise with severity, from 3 for debug to 6 for error, with 8 for silent; these are the
     * int values taken by setDebugLevel.
     */
    public static final int LOG_LEVEL_ERROR = 6;
    public static final int LOG_LEVEL_WARN = 5;
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_DEBUG = 3;

    //Sdk version
    private static final String SDK_VERSION = BuildConfig.VERSION_NAME;


    /**
     * Created lazily by getInstance under the class lock and never reset in this class.
     */
    private static NewtvSdk mInstance;//实例
    private Context mContext;//上下文句柄
    private NativeApiRelinkInterceptor interceptor;//重连机制句柄
    private NativeApiClass nativeApiClass;//native实现java层句柄
    /**
     * Public and static, so every caller shares it. Within this class only initRelink assigns it;
     * until then the methods that call through it would throw NullPointerException.
     */
    public static NativeApiInterface nativeApiInterface; //调用native代理句柄
    private CmsEpg mCmsEpg; //内容服务类句柄
    private UserLog mUserLog; //获取用户操作类句柄
    private OttLogin mLogin;//Ott登录类句柄
    private AD mAd; //广告类句柄
    private Upgrade mUpgrade; //应用升级句柄
    private Pay mPay; //支付句柄
    private CheckQuery mCheckQuery; //查询句柄
    private UserCenter mUserCenter; //用户中心

    /**
     * 单例实现
     *
     * @return
     */
    public static NewtvSdk getInstance() {
        // Taking the class lock on every call keeps two threads from building two instances, so
        // the private constructor runs at most once.
        synchronized (NewtvSdk.class) {
            if (mInstance == null) {
                mInstance = new NewtvSdk();
            }
            return mInstance;
        }
    }

    private NewtvSdk() {

        NTLog.d(TAG, "Newtvsdk version " + SDK_VERSION);
        /*
        各功能模块初始化
         */
        nativeApiClass = new NativeApiClass();
        // Each module is built once here, and the getters return these same objects for the life
        // of the singleton.
        mCmsEpg = new CmsEpg();
        mUserLog = new UserLog();
        mLogin = new OttLogin();
        mAd = new AD();
        mUpgrade = new Upgrade();
        mPay = new Pay();
        mCheckQuery = new CheckQuery();
        mUserCenter = new UserCenter();

    }

    /**
     * 初始化重连机制
     */

    public void initRelink(Context cxt) {

        this.mContext = cxt;
        // The interceptor gets nativeApiClass as its target along with the context; calling
        // initRelink again replaces both the interceptor and the shared proxy.
        interceptor = new NativeApiRelinkInterceptor(nativeApiClass, mContext);
        // The proxy implements every interface that NativeApiClass implements, so each
        // NativeApiInterface call reaches the interceptor before anything else.
        nativeApiInterface = (NativeApiInterface) Proxy.newProxyInstance(
                nativeApiClass.getClass().getClassLoader(),
                nativeApiClass.getClass().getInterfaces(),
                interceptor);
        NTLog.d(TAG, "initRelink success");
    }

    /**
     * 初始化
     *
     * @param context
     * @param licenceID
     * @param buildNo
     * @param storeCode
     * @param signature
     * @return
     */
    public synchronized int init(Context context, String licenceID, String buildNo, String storeCode, String signature) {

        this.mContext = context;
        // -1 is returned when context is null; otherwise the result of the native init is
        // returned.
        int ret = -1;

        if (context != null) {
            // For an app files directory P, the steps below create P/ini, pass P under
            // APP_FILE_PATH and set the MAC address, all before nativeApiInterface.init runs.
            String mFilePath = mContext.getFilesDir().getAbsolutePath();
            utils.createDir(mFilePath + "/ini");
            mLogin.init(mContext);
            setData("APP_FILE_PATH", mFilePath);
            DeviceInfo.setMac(); //获取mac地址

            ret = nativeApiInterface.init(licenceID, buildNo, storeCode, signature);
        } else
            NTLog.e(TAG, "context is null");

        return ret;
    }

    /**
     * 设置日志等级
     *
     * @param level
     */
    public void setDebugLevel(int level) {
        nativeApiInterface.setDebugLevel(level);
    }

    /**
     * 设置Log Listener
     *
     * @param listener
     */
    public void setNTLogListener(NTLog.NTLogListener listener) {
        NTLog.setNTLogListener(listener);
    }

    /**
     * set配置
     *
     * @param key
     * @param value
     */
    public void setData(String key, String value) {
        nativeApiInterface.setData(key, value);
    }

    /**
     * get配置
     *
     * @param key
     * @return
     */
    public StringBuffer getData(String key) {

        TransferData transferData = new TransferData();
        StringBuffer stringBuffer = null;

        // Returns null unless the native call returns 0 and leaves a non-null result; on success
        // the text is copied into a new StringBuffer.
        int ret = nativeApiInterface.getData(key, transferData);
        if (ret == 0 && transferData.getResult() != null) {
            stringBuffer = new StringBuffer();
            stringBuffer.append(transferData.getResult());
        }
        return stringBuffer;
    }

    /**
     * get服务配置
     *
     * @param name
     * @return
     */
    public StringBuffer getServerAddress(String name) {

        TransferData transferData = new TransferData();
        StringBuffer stringBuffer = null;
        // Same contract as getData: null on a nonzero return code or a null result.
        int ret = nativeApiInterface.getServerAddress(name, transferData);
        if (ret == 0 && transferData.getResult() != null) {
            stringBuffer = new StringBuffer();
            stringBuffer.append(transferData.getResult());
        }
        return stringBuffer;
    }

    /**
     * set服务配置
     *
     * @param map
     */
    public void setServerAddress(Map<String, String> map) {
        // Null or empty maps are dropped without a native call.
        if (map != null && map.size() > 0) {
            nativeApiInterface.setServerAddress(map);
        }
    }

    /**
     * 获取EPG服务操作对象
     *
     * @return CmsEpg实体类
     */
    public CmsEpg getEpgObj() {
        return mCmsEpg;
    }

    /**
     * 获取本地日志对象
     *
     * @return
     */
    public UserLog getLogObj() {
        return mUserLog;
    }

    /**
     * 获取登陆对象
     *
     * @return
     */
    public OttLogin getLoginObj() {
        return mLogin;
    }

    /**
     * 获取广告对象
     *
     * @return
     */
    public AD getAdObj() {
        return mAd;
    }

    /**
     * 获取应用升级对象
     *
     * @return
     */
    public Upgrade getUpgradeObj() {
        return mUpgrade;
    }

    /**
     * 获取Pay对象
     *
     * @return
     */
    public Pay getPayObj() {
        return mPay;
    }

    /**
     * 获取查询对象
     *
     * @return
     */
    public CheckQuery getCheckQueryObj() {
        return mCheckQuery;
    }


    /**
     * 获取用户中心操作类对象
     *
     * @return
     */
    public UserCenter getUCObj() {
        return mUserCenter;
    }


    static {
        // Runs when the class is first initialized, so the library is loaded before getInstance
        // builds the instance and before any proxied call.
        System.loadLibrary("newtvsdk");
    }

}
