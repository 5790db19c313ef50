// Stand-in for DSBridge-Android's wendu.dsbridge.CompletionHandler (the library is not on a registry
// this build can use): the handler a page's call gets; complete(value) sends the value back to the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
