/*
 * Checks that both fields are filled, posts them to the auth api and, on Code 0, stores the email
 * with the returned username and token in UserSession before opening the home screen. ApiClient
 * then adds that token to later requests. The offline link skips the server and opens home with
 * AppState marked offline. Either way this screen finishes, so back does not return to it.
 */
package com.belnofen.tais.ui.user;

import android.content.Intent;

import com.coco.gplove.R;
import com.belnofen.tais.ui.AgreementActivity;
import com.belnofen.tais.ui.HomeActivity;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.JwtApi;
import app.AppState;
import prefs.UserSession;
import r2.LogUtil;
import r2.TextUtil;

/**
 * Sign in with email and password, or enter offline; the agreement link opens the privacy agreement.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        findView(R.id.tvAgreementLink).setOnClickListener(v -> startActivity(new Intent(this, AgreementActivity.class)));
        findView(R.id.btnLogin).setOnClickListener(v -> login());
        findView(R.id.tvOffline).setOnClickListener(v -> openHome(true));
    }

    private void login() {
        String email = TextUtil.getText(findView(R.id.etEmail));
        String password = TextUtil.getText(findView(R.id.etPassword));
        // Empty fields stop here with a toast, so nothing is sent.
        if (email.isEmpty() || password.isEmpty()) {
            LogUtil.toast(R.string.login_empty);
            return;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("email", email);
        fields.put("password", password);
        // Data is read as a raw Map, so Gson fills it with the JSON object's fields, and the
        // username and token are taken from it by key.
        ApiClient.<Map<String, String>>call(ApiClient.create(JwtApi.class).auth(fields), Map.class, resp -> {
            // Null means there was no answer at all, while a nonzero Code is a refusal whose
            // Message is shown as is.
            if (resp == null) {
                LogUtil.toast(R.string.network_error);
            } else if (resp.Code != 0) {
                LogUtil.showToast(resp.Message);
            } else {
                UserSession.setUser(email, resp.Data.get("username"), resp.Data.get("token"));
                openHome(false);
            }
        });
    }

    private void openHome(boolean offline) {
        // It is set before the home screen starts so that its screens see the mode, and it stays
        // set for the rest of the process.
        AppState.current.offline = offline;
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
