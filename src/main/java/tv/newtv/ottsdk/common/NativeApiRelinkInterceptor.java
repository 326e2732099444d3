package tv.newtv.ottsdk.common;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands between NewtvSdk and the native class: a call that answers RELINK (the native side lost
 * its session) is made once more, after the native side has relinked.
 */
public class NativeApiRelinkInterceptor implements InvocationHandler {

    private static final String TAG = "NativeApiRelink";

    /** The native code for a lost session. */
    public static final int RELINK = -1005;

    private final NativeApiClass target;
    private final Context context;

    public NativeApiRelinkInterceptor(NativeApiClass target, Context context) {
        this.target = target;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // args goes unchanged to both calls, so a TransferData argument is filled again by the
            // retry.
            Object ret = method.invoke(target, args);
            if (ret instanceof Integer && (Integer) ret == RELINK) {
                NTLog.w(TAG, method.getName() + " answered relink, calling again");
                // Only one retry: a second RELINK is returned to the caller as is.
                ret = method.invoke(target, args);
            }
            return ret;
        } catch (InvocationTargetException e) {
            // Unwrapped so callers see the native method's own exception, not
            // InvocationTargetException.
            throw e.getCause();
        }
    }
}
