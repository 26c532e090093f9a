// Stands in for the platform account service interface (com.cytavel.platform.service.account).
package com.cytavel.platform.service.account;

import android.content.Context;

public interface AccountService {
    boolean isLogin();

    void startLogin(Context context);

    void addLoginListener(LoginListener listener);

    interface LoginListener {
        void onLoginSuccess();

        void onLoginCancel();

        void onLoginFailure();

        void onLogout();
    }
}
