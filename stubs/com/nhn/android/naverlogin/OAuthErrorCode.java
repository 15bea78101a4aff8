// Stand-in for the Naver login SDK's error code: the codes this stand-in's OAuthLogin reports.
package com.nhn.android.naverlogin;

public enum OAuthErrorCode {
    NONE("none"),
    USER_CANCEL("user_cancel");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
