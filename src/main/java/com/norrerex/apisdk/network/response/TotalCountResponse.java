/*
 * Parses a body such as {"count": 12} into count; Gson leaves it at 0 when the key is absent.
 */
package com.norrerex.apisdk.network.response;

import com.google.gson.annotations.SerializedName;

public class TotalCountResponse implements GenericResponse {
    @SerializedName("count")
    public int count;

    public int getCount() {
        return count;
    }
}
