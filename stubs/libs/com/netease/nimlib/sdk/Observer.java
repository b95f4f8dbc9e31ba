package com.netease.nimlib.sdk;

/** Stand-in for the NIM IM SDK's Observer: receives the events a service hands out. */
public interface Observer<T> {
    void onEvent(T t);
}
