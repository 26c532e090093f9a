// Stands in for the networking library's response wrapper (com.cytavel.networking.http.core): code 0 is success.
package com.cytavel.networking.http.core;

public class HiResponse<T> {
    private final int code;
    private final String msg;
    private final T data;

    public HiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static <T> HiResponse<T> success(T data) {
        return new HiResponse<>(0, "ok", data);
    }

    public static <T> HiResponse<T> failure(int code, String msg) {
        return new HiResponse<>(code, msg, null);
    }

    public int getCode() { return code; }

    public String getMsg() { return msg; }

    public T getData() { return data; }

    public boolean isSuccess() { return code == 0; }
}
