/*
 * A WebChromeClient subclass that adds no behaviour; its constructor ignores the context.
 */
package com.torvotro.glodeveloper.instatrip;

import android.content.Context;
import android.webkit.WebChromeClient;

public class WebChromeClass extends WebChromeClient {
    public WebChromeClass(Context context) {
        super();
    }
}
