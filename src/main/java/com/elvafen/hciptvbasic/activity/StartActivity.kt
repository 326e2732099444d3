/*
 * Shows a consent screen for three protocol documents on first launch, or goes straight to
 * MainActivity once SpManager reports consent. Three focusable rows each have a check flag and an
 * icon, and each loads its own document into one shared WebView when it gains focus. DPAD right
 * moves focus to the WebView container, which scrolls on up and down and, on left, returns focus
 * to the row stored in selectorView. Btn records consent and then starts MainActivity, at once if
 * all three flags are set and otherwise after a delay held in pendingStart. Cancel and onDestroy
 * remove that pending start.
 */
package com.elvafen.hciptvbasic.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.elvafen.core.util.HandlerUtil
import com.elvafen.hciptvbasic.CommonConstant
import com.elvafen.hciptvbasic.MainActivity
import com.elvafen.hciptvbasic.R
import com.elvafen.hciptvbasic.sp.SpManager
import com.elvafen.hciptvbasic.util.clickWithTrigger

class StartActivity : AppCompatActivity() {

    /**
     * Each flag is toggled by clicks on its row, and Btn starts MainActivity at once only when all
     * three are true.
     */
    private var checkOne = false
    private var checkTwo = false
    private var checkThree = false
    /**
     * Holds the row that last sent focus into the WebView container, by DPAD right or by DPAD down
     * on ConstB and ConstC. When it is non-null, the next row's focus handler clears it instead of
     * scrolling the WebView to the top.
     */
    private var selectorView : ConstraintLayout? = null
    // The delayed start of MainActivity queued by Btn, if any.
    private var pendingStart : Runnable? = null
    /**
     * Assigned only in initControl, so it stays uninitialized when consent was already given;
     * onDestroy checks this before destroying it.
     */
    private lateinit var wv : WebView
    private val html1 = CommonConstant.SOFTWARE_LICENSE_PROTOCOL_URL
    private val html2 = CommonConstant.PERSION_INFORMATION_PROTOCOL_URL
    private val html3 = CommonConstant.THREE_PARTY_SDK_PROTOCOL_URL


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isConsentAgreement()
    }

    /**
     * 是否同意协议
     */
    private fun isConsentAgreement(){
        // With consent already stored, no layout is inflated and the activity finishes and
        // forwards to MainActivity; otherwise the consent screen is built.
        if (!SpManager.getConsentAgreement()){
            setContentView(R.layout.activity_start)
            initControl()
        } else {
            finish()
            startActivity(Intent(this,MainActivity::class.java))
        }
    }

    private fun initControl(){
        val ConstA = findViewById<ConstraintLayout>(R.id.ConstA)
        val StrImg1 = findViewById<ImageView>(R.id.StrImg1)
        val ConstB = findViewById<ConstraintLayout>(R.id.ConstB)
        val StrImg2 = findViewById<ImageView>(R.id.StrImg2)
        val ConstC = findViewById<ConstraintLayout>(R.id.ConstC)
        val StrImg3 = findViewById<ImageView>(R.id.StrImg3)
        val Btn = findViewById<TextView>(R.id.Btn)
        val Cancel = findViewById<TextView>(R.id.Cancel)
        val webConst = findViewById<ConstraintLayout>(R.id.WebConst)
        wv = findViewById(R.id.Wv)
        val webSettings = wv.settings
        webSettings.loadsImagesAutomatically = true// 支持自动加载图片
        webSettings.domStorageEnabled = true//支持DOM存储
        // 支持https和http混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        wv.isVerticalScrollBarEnabled = true  //启用或禁止滚动条(垂直)显示
        wv.isHorizontalScrollBarEnabled = false //设置水平滚动条是否显示
        // Both overloads load every followed link into this same WebView and return true, so the
        // link is not handed to another app. The String overload is the one called on API levels
        // older than the WebResourceRequest variant.
        wv.webViewClient = object: WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString()
                if (url != null) {
                    wv.loadUrl(url)
                }
                return true
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                if (url != null){
                    wv.loadUrl(url)
                }
                return true
            }
        }
        // The first document is shown before any row has gained focus.
        wv.loadUrl(html1)
        // Each click flips checkOne, and Btn also performs this click for a row that is still
        // unchecked.
        ConstA.setOnClickListener {
            if (checkOne){
                checkOne = false
                StrImg1.setImageResource(R.mipmap.img_unsele_sw_protocol)
            } else {
                checkOne = true
                StrImg1.setImageResource(R.mipmap.img_unsele_sw_protocol)
            }
        }
        // If selectorView is null, focus arrived from another control, so the WebView is scrolled
        // to the top; if it is non-null, it is cleared here instead. The row's document is loaded
        // in either case.
        ConstA.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                StrImg1.setImageResource(R.mipmap.img_unsele_sw_protocol)
                if (selectorView!= null){
                    selectorView = null
                } else {
                    wv.scrollTo(0,0)
                }
                wv.loadUrl(html1)
            }
        }
        ConstA.setOnKeyListener (object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the ACTION_DOWN of DPAD right is consumed. It remembers this row for a
                // later DPAD left and moves focus to the WebView container.
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT&&event?.action == KeyEvent.ACTION_DOWN) {
                    selectorView = ConstA
                    StrImg1.setImageResource(R.mipmap.img_sele_sw_protocol)
                    webConst.requestFocus()
                    return true
                }
                return false
            }
        })

        ConstB.setOnClickListener {
            if (checkTwo){
                checkTwo = false
                StrImg2.setImageResource(R.mipmap.img_unsele_per_protocol)
            } else {
                checkTwo = true
                StrImg2.setImageResource(R.mipmap.img_unsele_per_protocol)
            }
        }

        ConstB.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                StrImg2.setImageResource(R.mipmap.img_unsele_per_protocol)
                if (selectorView!= null){
                    selectorView = null
                } else {
                    wv.scrollTo(0,0)
                }
                wv.loadUrl(html2)
            }
        }

        ConstB.setOnKeyListener (object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT&&event?.action == KeyEvent.ACTION_DOWN) {
                    selectorView = ConstB
                    StrImg2.setImageResource(R.mipmap.img_sele_per_protocol)
                    webConst.requestFocus()
                    return true
                }

                // DPAD down is not consumed, so normal focus movement still happens after
                // selectorView is set. The next row's focus handler then clears selectorView
                // rather than resetting the scroll.
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN&&event?.action == KeyEvent.ACTION_DOWN){
                    selectorView = ConstB
                    StrImg2.setImageResource(R.mipmap.img_unsele_per_protocol)
                }
                return false
            }
        })

        ConstC.setOnClickListener {
            if (checkThree){
                checkThree = false
                StrImg3.setImageResource(R.mipmap.img_unsele_sdk_protocol)
            } else {
                checkThree = true
                StrImg3.setImageResource(R.mipmap.img_unsele_sdk_protocol)
            }
        }

        ConstC.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                StrImg3.setImageResource(R.mipmap.img_unsele_sdk_protocol)
                if (selectorView!=null){
                    selectorView = null
                } else {
                    wv.scrollTo(0,0)
                }
                wv.loadUrl(html3)
            }
        }
        ConstC.setOnKeyListener (object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT&&event?.action == KeyEvent.ACTION_DOWN){
                    selectorView = ConstC
                    StrImg3.setImageResource(R.mipmap.img_sele_sdk_protocol)
                    webConst.requestFocus()
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN&&event?.action == KeyEvent.ACTION_DOWN){
                    selectorView = ConstC
                    StrImg3.setImageResource(R.mipmap.img_unsele_sdk_protocol)
                }
                return false
            }
        })
        // Consent is stored on every press, whether or not all three rows are checked. Any earlier
        // delayed start is removed before a new one can be queued.
        Btn.clickWithTrigger {
            SpManager.setConsentAgreement()
            HandlerUtil.removeCallbacks(pendingStart)
            val intent = Intent(this,MainActivity::class.java)
            if (checkOne&&checkTwo&&checkThree) {
                finish()
                startActivity(intent)
            } else {
                // performClick runs the row's click listener, which flips each false flag to true.
                // For example, with checkOne true and the other two false, ConstB and ConstC are
                // clicked and MainActivity starts after 2000 ms.
                if (!checkOne){
                    ConstA.performClick()
                }
                if (!checkTwo){
                    ConstB.performClick()
                }
                if (!checkThree){
                    ConstC.performClick()
                }
                // A press within the 2000 ms window, Cancel or destroy first removes this start,
                // so MainActivity starts at most once and not after the user left.
                HandlerUtil.runOnUiThreadDelay(Runnable {
                    finish()
                    startActivity(intent)
                }.also { pendingStart = it },2000)
            }
        }

        Cancel.clickWithTrigger {
            appExit()
        }

        // Up and down scroll the WebView by 200 pixels per key press. Left returns focus to the
        // row in selectorView; when no row is stored, the key is not consumed.
        webConst.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP&&event?.action == KeyEvent.ACTION_DOWN){
                    wv.scrollBy(0,-200)
                    return true
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN&&event?.action == KeyEvent.ACTION_DOWN){
                    wv.scrollBy(0,200)
                    return true
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT&&event?.action == KeyEvent.ACTION_DOWN){
                    if (selectorView!= null) {
                        selectorView!!.requestFocus()
                        return true
                    }
                }
                return false
            }
        }
        )

        // Initial focus goes to Btn rather than to a row, so no row's focus handler runs until the
        // user moves focus.
        Btn.requestFocus()
    }

    /**
     * Removes the queued start first, so finishing here cannot be followed by MainActivity
     * launching.
     */
    private fun appExit(){
        HandlerUtil.removeCallbacks(pendingStart)
        finish()
    }

    /**
     * Loading is stopped and history and child views are cleared before destroy is called on the
     * WebView.
     */
    private fun destroyWebView() {
        wv.stopLoading()
        wv.clearHistory()
        wv.removeAllViews()
        wv.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        HandlerUtil.removeCallbacks(pendingStart)
        // Skipped when consent was given earlier, because initControl never ran and wv was never
        // assigned.
        if (::wv.isInitialized) {
            destroyWebView()
        }
    }
}
