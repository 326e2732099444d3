/*
 * Runs a web app screen on top of BaseWebActivity, adding an OTT login step, a failure dialog and
 * read/write permission handling. A channel id is set before base creation, and the read/write
 * permission is requested once creation finishes. When startOttLogin is invoked, an
 * OttLoginInitThread runs and hands its status string to handleOttLoginResult. On a successful
 * login the H5 page is started with runH5. On a failed login a modal dialog shows the status and
 * device MAC, and its Confirm button exits the app. Permission results are reported back to the
 * page as a JavaScript event.
 */
package com.elvafen.hciptvbasic;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvafen.core.Logger;
import com.elvafen.core.util.JsUtil;
import com.elvafen.core.util.MacUtil;
import com.elvafen.hciptvbasic.util.PermissionUtil;
import com.elvafen.weileiottplayer.OttLoginInitThread;
import com.elvafen.weileiottplayer.PublicParams;

import java.util.Objects;

import per.goweii.layer.core.Layer;
import per.goweii.layer.core.anim.AnimStyle;
import per.goweii.layer.dialog.DialogLayer;

public class MainActivity extends BaseWebActivity {

    private String mBasicUrl = CommonConstant.INDEX_URL;
    private String TAG ="dwly";

    public interface OttLoginInitListener {
        void onResult(String status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // creation code runs.
        PublicParams.CHANNELID = CommonConstant.CHANNEL_ID;
        super.onCreate(savedInstanceState);
        PermissionUtil.INSTANCE.requestReadWritePermission(this);
    }

    /**
     * Each call starts a new OttLoginInitThread; the listener may be null, in which case the
     * status is only logged.
     */
    public void OttLoginInit(OttLoginInitListener listener) {
        OttLoginInitThread initThread = new OttLoginInitThread(this, new OttLoginInitThread.OnInitListener() {
            @Override
            public void onResult(String status) {
                Log.d(TAG, "OttLoginInitThread,onResult:" + status);
                if (listener != null) {
                    listener.onResult(status);
                }
            }
        });
        initThread.start();
    }

    @Override
    protected void startOttLogin() {
        // Routes the thread's status string into the inherited handleOttLoginResult.
        OttLoginInit(this::handleOttLoginResult);
    }

    @Override
    protected void onOttLoginFailed(String status) {
        showStatusHintDialog(status);
    }

    /**
     * The dialog cannot be closed by touching outside it or pressing back, so the Confirm button
     * is the way out, and it exits the app.
     */
    private void showStatusHintDialog(String status) {
        DialogLayer dialog = new DialogLayer(this);
        dialog.setContentView(R.layout.dialog_status_hint)
                .setCancelableOnTouchOutside(false)
                .setCancelableOnClickKeyBack(false)
                .setBackgroundDimDefault()
                .setGravity(Gravity.CENTER)
                .setSwipeDismiss(8)
                .setAnimator(AnimStyle.BOTTOM)
                .addOnClickToDismissListener(new Layer.OnClickListener() {
                    @Override
                    public void onClick(Layer layer, View v) {
                        Logger.d("DialogLayer,onClick(),AppExit");
                        AppExit();
                    }
                }, R.id.Confirm)
                .addOnInitializeListener(new Layer.OnInitializeListener() {
                    // Runs as the layout is set up: it gives Confirm the focus and fills the two
                    // text views with the login status and the MAC address.
                    @Override
                    public void onInitialize(Layer layer) {
                        ((TextView) Objects.requireNonNull(layer.findViewById(R.id.Confirm))).requestFocus();
                        ((TextView) Objects.requireNonNull(layer.findViewById(R.id.HintStrA))).
                                setText("返回值：" + status);
                        ((TextView) Objects.requireNonNull(layer.findViewById(R.id.HintStrB))).
                                setText("Mac地址：" + MacUtil.getMac(MainActivity.this));
                    }
                })
                .addOnShowListener(new Layer.OnShowListener() {
                    @Override
                    public void onPreShow(Layer layer) {

                    }
                    @Override
                    public void onPostShow(Layer layer) {
                        // Taking focus away from the WebView keeps key navigation from moving back
                        // to the page behind the dialog.
                        getWebView().setFocusable(false);//指定Webview控件焦点不可用
                        // Focus is requested on Confirm again once the dialog is visible, and
                        // whether it succeeded is logged.
                        boolean focus = ((ViewGroup) ((DialogLayer)layer).getViewHolder().getContent()).
                                findViewById(R.id.Confirm).requestFocus();
                        Logger.d("DialogLayer,onPostShow(),focus = " + focus);
                    }
                })
                .show();
    }

    @Override
    protected void onCNTVOttLoginSuccess() {
        Log.d(TAG, "onOttLoginSuccess(),开始SDK初始化!");
        runH5();
    }

    @Override
    protected String getIndexURL() {
        Logger.d("getIndexURL(),mBasicUrl:" + mBasicUrl);
        return mBasicUrl;
    }

    @Override
    boolean shouldAuth() { //应用启动时是否自动触发授权
        return true;
    }

    /**
     * Only delegates to the base implementation; the dialog's Confirm handler calls this.
     */
    @Override
    public void AppExit() {
        super.AppExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code passed to the page is 1 when PermissionUtil reports the request granted and 2
        // otherwise, formatted into the JS_EVENT_READ_WRITE_PERMISSION_STATUS template.
        if (requestCode == PermissionUtil.READ_WRITE_PERMISSION) {
            if(PermissionUtil.checkRequestPermissionResult(permissions, grantResults)){
                Logger.d("同意权限 READ_WRITE_PERMISSION");
                JsUtil.evaluateJavascript(this, getWebView(), String.format(PermissionUtil.JS_EVENT_READ_WRITE_PERMISSION_STATUS, 1));
            } else {
                Logger.d("不同意权限 READ_WRITE_PERMISSION");
                JsUtil.evaluateJavascript(this, getWebView(), String.format(PermissionUtil.JS_EVENT_READ_WRITE_PERMISSION_STATUS, 2));
            }
        }

    }


}
