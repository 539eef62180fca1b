/*
 * Drives a WebView through loading a page and then an optional javascript: URL, and reports
 * loading, success or failure to a listener. The state moves from start (page loading) to
 * URL-success (script loading) and, if the script errors, to JS-failed, where the page is loaded
 * again and its finish counts as success. WebView callbacks are acted on only when their URL
 * matches the URL last loaded, with any two javascript: URLs treated as a match. start should
 * follow setWebViewClient so the first load's events arrive here, and stop detaches the listener
 * so no later event reaches the caller.
 */
package com.cyvolio.xlgameass.floating;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvolio.xlgameass.utils.Log;

public class WebViewClientStrategy extends WebViewClient {
    
    private static final String TAG = "WebViewClientStrategy";
    private static final String JS = "javascript:";
    /**
     * Milliseconds after loading the script before success is reported anyway, if no javascript:
     * page start has been seen.
     */
    private static final int JS_EXEC_TIME = 1000;
    /**
     * Milliseconds to wait before reporting success when there is no script to run.
     */
    private static final int PAGE_FIN_TIME = 200;
    private WebView mWebVew;
    private String mUrl;
    private String mJs;
    private WebViewClientStrategyListener mListener;
    private Handler mHandler;
    
    /**
     * Set to invalid when the script load errors; a later first-page finish then reports success
     * without loading the script again.
     */
    private JspValid mIsJspValid = JspValid.JSP_UNKNOWN;
    private StateType mCurState = StateType.STATE_START;
    /**
     * URL most recently passed to loadUrl; error and finish callbacks for any other URL are
     * ignored.
     */
    private String mCurUrl = "";
    /**
     * Reset to true on each load and cleared by a matching error, so a page that errors and then
     * finishes is not treated as a success.
     */
    private boolean mCurResult = true;
    /**
     * Set when a javascript: URL starts loading; it decides whether a finish in the script step
     * counts as success and makes the timed fallback report nothing.
     */
    private boolean mIsJsExecuted = false;
    
    private enum JspValid {
        JSP_UNKNOWN,
        JSP_VALID,
        JSP_INVALID
    };
    
    private enum StateType {
        STATE_START,
        STATE_URL_SUC,
        STATE_JS_FAILED
    };
    
    private enum NotifyType {
        NOTIFY_SUCCESS,
        NOTIFY_FAIL,
        NOTIFY_LOADING
    };
    
    /**
     * Loading can be reported more than once per load: at start, and again before the page is
     * reloaded after a script error.
     */
    public interface WebViewClientStrategyListener {
        public void onSuccess();
        public void onFail();
        public void onLoading();
    }
    
    public WebViewClientStrategy(WebView wv,
            String url,
            String js,
            WebViewClientStrategyListener l) {
        mWebVew = wv;
        mUrl = url;
        mJs = js;
        mListener = l;
        // Scripts must be on here too, because the second step loads a javascript: URL.
        mWebVew.getSettings().setJavaScriptEnabled(true);
        mHandler = new Handler();
    }
    
    public void start() {
        onStateStart();
    }
    
    public void stop() {
        dettachListener();
        if (null != mWebVew) {
            mWebVew.stopLoading();
        }
    }
    
    private void dettachListener() {
        mListener = null;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoading url="+url);
        return false;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        Log.i(TAG, "onReceivedError failingUrl="+failingUrl+" errorCode="+errorCode+" description="+description);
        Log.i(TAG, "onReceivedError mCurUrl="+mCurUrl+" mCurState="+mCurState);
        // Errors for a URL other than the current one are dropped entirely, including the super
        // call.
        if (compare(mCurUrl, failingUrl)) {
            mCurResult = false;
            switch (mCurState) {
            // During the first page load or the reload after a script error, an error ends the
            // load as failed.
            case STATE_START:
                onNotifyState(NotifyType.NOTIFY_FAIL);
                break;
            case STATE_JS_FAILED:
                onNotifyState(NotifyType.NOTIFY_FAIL);
                break;
            // An error in the script step marks the script invalid; if it came from a javascript:
            // URL the page is reloaded without the script, otherwise the load fails.
            case STATE_URL_SUC:
                mIsJspValid = JspValid.JSP_INVALID;
                boolean urlContainsJsp = failingUrl.contains(JS);
                if (urlContainsJsp) {
                    onStateJsFailed();
                } else {
                    Log.e(TAG, "onReceivedError: javascript expected, failingUrl="+failingUrl);
                    onNotifyState(NotifyType.NOTIFY_FAIL);
                }
                break;
            default:
                break;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted url="+url);
        // Any javascript: start marks the script as run, even when the URL does not match the
        // current one.
        if (url.contains(JS)) {
            mIsJsExecuted = true;
        }
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished url="+url);
        // Only a matching, error-free finish moves the state on: the first page finish goes to the
        // script step, a finish in the script step counts as success only after a javascript:
        // start was seen, and the reloaded page finishing after a script error is success.
        if (compare(mCurUrl, url)) {
            if (mCurResult) {
                switch (mCurState) {
                case STATE_START:
                    onStateUrlSuc();
                    break;
                case STATE_URL_SUC:
                    // If the script never started, the timed fallback scheduled in onStateUrlSuc
                    // reports success instead.
                    if (mIsJsExecuted) {
                        onNotifyState(NotifyType.NOTIFY_SUCCESS);
                    }
                    break;
                case STATE_JS_FAILED:
                    onNotifyState(NotifyType.NOTIFY_SUCCESS);
                    break;
                default:
                    break;
                }
            }
            super.onPageFinished(view, url);
        }
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        Log.i(TAG, "onLoadResource");
        super.onLoadResource(view, url);
    }
    
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        Log.i(TAG, "onFormResubmission");
        super.onFormResubmission(view, dontResend, resend);
    }
    
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Log.i(TAG, "onReceivedHttpAuthRequest");
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
    
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        Log.i(TAG, "onReceivedLoginRequest");
        super.onReceivedLoginRequest(view, realm, account, args);
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Log.i(TAG, "onReceivedSslError");
        super.onReceivedSslError(view, handler, error);
    }
    
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Log.i(TAG, "onScaleChanged");
        super.onScaleChanged(view, oldScale, newScale);
    }
    
    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        Log.i(TAG, "onUnhandledKeyEvent");
        super.onUnhandledKeyEvent(view, event);
    }

    /**
     * Resetting the result flag before loading lets the new URL succeed even after an earlier
     * error.
     */
    private void startLoadUrl(String url) {
        Log.i(TAG, "startLoadUrl "+url);
        mCurUrl = url;
        mCurResult = true;
        mWebVew.loadUrl(mCurUrl);
    }
    
    /**
     * Reports loading before the first load so the caller's spinner is shown.
     */
    private void onStateStart() {
        Log.i(TAG, "onStateStart");
        mCurState = StateType.STATE_START;
        onNotifyState(NotifyType.NOTIFY_LOADING);
        startLoadUrl(mUrl);
    }
    
    /**
     * With a script, a fallback is scheduled 1000 ms ahead that reports success only if no
     * javascript: page start has been seen by then, and the script URL is loaded; with no script,
     * success is reported 200 ms after the page finish.
     */
    private void onStateUrlSuc() {
        Log.i(TAG, "onStateUrlSuc mIsJspValid="+mIsJspValid);
        if (mIsJspValid == JspValid.JSP_INVALID) {
            onNotifyState(NotifyType.NOTIFY_SUCCESS);
        } else {
            mCurState = StateType.STATE_URL_SUC;
            if (!TextUtils.isEmpty(mJs)) {
                mIsJsExecuted = false;
                Runnable r = new Runnable() {
                    
                    @Override
                    public void run() {
                        if (!mIsJsExecuted) {
                            onNotifyState(NotifyType.NOTIFY_SUCCESS);
                        }
                    }
                };
                // These runnables are not removed by stop, but stop clears the listener, so once
                // stopped they report nothing.
                mHandler.postDelayed(r, JS_EXEC_TIME);
                startLoadUrl(mJs);
            } else {
                // 没有需要执行的js，延时通知加载成功
                Runnable r = new Runnable() {
                    
                    @Override
                    public void run() {
                        onNotifyState(NotifyType.NOTIFY_SUCCESS);
                    }
                };
                mHandler.postDelayed(r, PAGE_FIN_TIME);
            }
        }
    }
    
    /**
     * Reloads the original page and reports loading again; the new state makes its next matching
     * finish a success with no further script attempt.
     */
    private void onStateJsFailed() {
        mCurState = StateType.STATE_JS_FAILED;
        onNotifyState(NotifyType.NOTIFY_LOADING);
        startLoadUrl(mUrl);
    }
    
    /**
     * After stop the listener is null and every notification is dropped.
     */
    private void onNotifyState(NotifyType result) {
        if (null != mListener) {
            switch (result) {
            case NOTIFY_FAIL:
                mListener.onFail();
                break;
            case NOTIFY_SUCCESS:
                mListener.onSuccess();
                break;
            case NOTIFY_LOADING:
                mListener.onLoading();
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * If the first URL contains javascript:, the second need only contain it too, so the match
     * does not depend on the exact script text; other URLs must be equal, e.g. a redirect to a
     * different address never matches.
     */
    private boolean compare(String url1, String url2) {
        if (url1.contains(JS)) {
            return url2.contains(JS);
        }
        return url1.equals(url2);
    }
}
