package com.belnofen.tais.ui.user;

import android.content.Intent;

import com.coco.gplove.R;
import com.belnofen.tais.ui.AgreementActivity;
import com.sandy.guoguo.babylib.ui.BaseActivity;

/**
 * Sign in; the agreement link opens the privacy agreement.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        findView(R.id.tvAgreementLink).setOnClickListener(v -> startActivity(new Intent(this, AgreementActivity.class)));
    }
}
