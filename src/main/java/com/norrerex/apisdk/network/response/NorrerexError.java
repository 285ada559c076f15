package com.norrerex.apisdk.network.response;

/**
 * A failed request: the server's {"error":{"message","code"}}, or the HTTP status, or code 0 when
 * no answer arrived at all.
 */
public class NorrerexError {
    public String message;
    public int code;

    public NorrerexError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }
}
