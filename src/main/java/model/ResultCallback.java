/*
 * A request's outcome: either the result, or a failure code with error text.
 */
package model;

/**
 * 请求结果回调
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String error);
}
