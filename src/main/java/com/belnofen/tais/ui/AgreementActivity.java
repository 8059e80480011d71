/*
 * Reads a text asset chosen by the language string resource and shows it in one TextView, with a
 * back button in the toolbar. initView calls readAgreementText once, so each language needs an
 * asset named "agreement_" plus that language value.
 */
package com.belnofen.tais.ui;

import android.view.View;
import android.widget.TextView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AgreementActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected int getTitleId() {
        return R.string.privacy_title;
    }

    @Override
    protected void initView() {
        showBackButton();

        ((TextView) findView(R.id.tvAgreement)).setText(readAgreementText());
    }

    private String readAgreementText() {
        StringBuilder stringBuilder = new StringBuilder();

        try {

            // If the asset for this language is absent, open throws IOException, which is caught
            // below and leaves the shown text empty.
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("agreement_" + getString(R.string.language)));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;

            // readLine strips line endings, so one newline is appended per line and the result
            // ends with a trailing newline.
            while ((line = bufReader.readLine()) != null)
                stringBuilder.append(line).append("\n");

            bufReader.close();
            inputReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }
}
