/*
 * Result holder for HTTP calls, defaulting to code 400 with an empty message until set.
 */
package com.minofen.appbasemodule.http;

public class ApiResponse {
    private int code = 400;
    private String message = "";
    private Object data;

    public int getCode() {
        return code;
    }

    /**
     * Setting 404 or 400 also overwrites the message with a fixed text, while other codes leave it
     * unchanged, so call setMessage after setCode to keep a custom message.
     */
    public void setCode(int code) {
        this.code = code;

        if (code == 404) {
            this.message = "HTTP访问路径不存在";
        } else if (code == 400) {
            this.message = "服务器访问失败";
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
