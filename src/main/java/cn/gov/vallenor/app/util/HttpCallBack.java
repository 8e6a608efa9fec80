/*
 * onSucceed gets the parsed reply only on success; onComplete always runs last, with true or
 * false.
 */
package cn.gov.vallenor.app.util;

/** The result of a VideoRequest: onSucceed with the parsed answer, then onComplete. */
public abstract class HttpCallBack<T> {

    public abstract void onSucceed(T data);

    protected abstract void onComplete(boolean success);
}
