/*
 * Callback pair: success gets two AppController objects, failure the error.
 */
package unnamed;

public interface ResponseHandler {
    void onSuccess(AppController request, AppController response);

    void onFailure(Throwable error);
}
