package com.norrerex.apisdk.network.response;

/**
 * Marks a class that a response body is parsed into.
 */
public interface GenericResponse {
}
