package com.edu.android.aikid.browser.web;

import android.webkit.WebChromeClient;

/**
 * The web pages' chrome client; the pages override what they show of the loading.
 */
public class BaseWebChromeClient extends WebChromeClient {
}
