/*
 * Replaces WebView.getWebViewClassLoader under Robolectric, so androidx.webkit looks up its glue
 * in the test class loader and there finds SupportLibReflectionUtil.createWebViewProviderFactory.
 */
package com.bradevia.proxy;

import android.webkit.WebView;
import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Gives androidx.webkit the loader of the WebView stand-in, as a phone gives its WebView APK's. */
@Implements(WebView.class)
public class WebViewLoaderShadow extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return SupportLibReflectionUtil.class.getClassLoader();
    }
}
