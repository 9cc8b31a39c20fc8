package com.seldara.android.internal.network;

/**
 * The server's reply wrapper: {"data": ...}.
 */
public class ApiResponse<T> {
    public T data;
}
