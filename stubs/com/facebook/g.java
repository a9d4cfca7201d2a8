package com.facebook;

/** Stand-in for the Facebook SDK's result callback (sign-in service, not rebuilt). */
public interface g<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(i error);
}
