package com.norrerex.apisdk.network.response;

/**
 * The server answers writes with {"status":"success"}.
 */
public class RequestResponse implements GenericResponse {
    public String status;

    public boolean isSuccessful() {
        return "success".equals(status);
    }
}
