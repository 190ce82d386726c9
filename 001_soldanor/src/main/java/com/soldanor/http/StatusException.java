/*
 * An exception that pairs a message with a status code and a detail string, neither of which
 * changes after construction.
 */
package com.soldanor.http;

import com.soldanor.init.BaseException;

public class StatusException extends BaseException {

    private static final String defaultDetail = "";

    private int statusCode;
    
    private String detail;

    public StatusException(int statusCode, String detail, String message) {
        super(message);
        this.statusCode = statusCode;
        this.detail = detail;
    }

    public StatusException(String message) {
        // The message-only form uses status code 200 and the defaultDetail constant.
        this(200, defaultDetail, message);
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public String getDetail() {
        return detail;
    }
}
