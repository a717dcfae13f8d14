package hk.syratro.hktaxidriver;

/**
 * The envelope of every server reply: {"data": ..., "error": null} on success, {"error": "..."} on
 * failure.
 */
public class ServerResponse<T> {
    public T data;
    public String error;

    /**
     * Receives the error text of a failed reply, e.g. "Invalid access token.".
     */
    public interface ServerResponseErrorCallBack {
        void onError(String error);
    }

    public boolean noError() {
        // An empty error string counts as success, the same as a missing one.
        return error == null || error.isEmpty();
    }

    /**
     * Same as noError(), and hands the error to cb when there is one.
     */
    public boolean noError(ServerResponseErrorCallBack cb) {
        if (noError())
            return true;
        if (cb != null)
            cb.onError(error);
        return false;
    }

    /**
     * True when the server confirmed the action: no error and data is true.
     */
    public boolean isOk() {
        // Boolean.TRUE.equals is false for null or non-Boolean data, so both of those fail.
        return noError() && Boolean.TRUE.equals(data);
    }
}
