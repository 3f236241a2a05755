// Stand-in for the maker's shared library (mobi.bcam.common), which is not available; written from
// the app's callers.
package mobi.bcam.common.message;

/**
 * A broadcast inside the app: post() hands it to every live Handler of its class.
 */
public class Message {
    public void post() {
        Handler.dispatch(this);
    }
}
