/*
 * Stand-in for the publisher SDK's callback interfaces, as the game implements them.
 */
package com.wanmei.pwrdsdk_lib;

public interface IPwrdSdkAPICallback {

    interface IPwrdInitCallback {
        void onInitSuccess();
    }

    interface IPwrdLoginCallback {
        void onLoginSuccess(String uid, String accessToken, String type);

        void onLoginFail(int code, String msg, String type);

        void onLoginCancel();

        void onDisagreePrivacy();
    }

    interface IPwrdLogoutCallback {
        void onLogoutSuccess(String message);

        void onLogoutFail(int errorCode, String errorMessage);
    }

    interface IPwrdPayCallback {
        void onPayCancel();

        void onPaySuccess();

        void onPayFail(int code, String msg);
    }

    interface IOpenAIHelpCallback {
        void onOpenSuccess();

        void onOpenFail();
    }

    interface IPwrdOpenUserCenterCallback {
        void onOpenSuccess();

        void onOpenFail();
    }
}
