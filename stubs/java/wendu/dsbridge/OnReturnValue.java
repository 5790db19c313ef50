// Stand-in for DSBridge-Android's wendu.dsbridge.OnReturnValue (not served): receives what a page
// function called through DWebView.callHandler returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
