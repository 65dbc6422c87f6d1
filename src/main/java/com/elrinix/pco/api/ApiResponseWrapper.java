package com.elrinix.pco.api;

/**
 * Pairs an HTTP status code with a payload of any type. ApiUtils.apiCallSuccessful also accepts a
 * null wrapper and treats it as failure.
 */
public class ApiResponseWrapper {

    public final int responseCode;
    public final Object responseData;

    public ApiResponseWrapper(int responseCode, Object responseData){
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
