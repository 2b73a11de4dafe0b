// Stand-in for Huawei's HMS push TokenResult (not served here): a status and, on success, a token.
package com.huawei.hms.support.api.push;

/**
 * Holds a status code, message and token fixed at construction; a null token makes getTokenRes
 * return null.
 */
public class TokenResult {
    private final Status status;
    private final TokenRes tokenRes;

    public TokenResult(int statusCode, String statusMessage, String token) {
        status = new Status(statusCode, statusMessage);
        tokenRes = token == null ? null : new TokenRes(token);
    }

    public Status getStatus() {
        return status;
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }

    public static final class Status {
        private final int statusCode;
        private final String statusMessage;

        Status(int statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }

    public static final class TokenRes {
        private final String token;

        TokenRes(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
