/*
 * Receives an upload's outcome: onSuccess with the response body text, or onFailed with the error.
 */
package cn.gov.vallenor.app.inter;

/** The result of an OKHttpNetManager request, on the main thread. */
public interface MyCallback {

    void onSuccess(String result);

    void onFailed(Throwable th);
}
