// Stand-in for the Naver login SDK's OAuthLoginDefine: only the DEVELOPER_VERSION switch that
// the activities set before init.
package com.nhn.android.naverlogin;

public class OAuthLoginDefine {
    public static boolean DEVELOPER_VERSION = false;
}
