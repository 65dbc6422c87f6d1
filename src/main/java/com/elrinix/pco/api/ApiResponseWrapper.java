package com.elrinix.pco.api;

/**
 * Pairs an HTTP status code with a payload of type T. ApiUtils.apiCallSuccessful also accepts a
 * null wrapper and treats it as failure.
 */
public class ApiResponseWrapper<T> {

    public final int responseCode;
    public final T responseData;

    public ApiResponseWrapper(int responseCode, T responseData){
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    @Override
    public String toString(){
        StringBuilder bldr = new StringBuilder()
                .append("ApiResponseWrapper [")
                .append("responseCode=")
                .append(responseCode)
                .append(", responseData=")
                .append(responseData)
                .append("]");
        return bldr.toString();
    }

}
