package io.agora.rtm;

/** Stand-in for Agora RTM 1.x's result callback (SDK not served). */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
