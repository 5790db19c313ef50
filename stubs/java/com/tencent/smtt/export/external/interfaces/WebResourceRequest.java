// Stand-in for the Tencent X5 (TBS) SDK's request type (not served): the request a
// com.tencent.smtt.sdk.WebViewClient callback is given, over android.webkit's request.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    Uri getUrl();
}
