/*
 * A text-editing screen driven entirely by its starting Intent. The toolbar's left button is made
 * visible, and tapping Done ends the screen with RESULT_OK.
 */
package com.sandy.guoguo.babylib.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.coco.gplove.R;

/**
 * Edits one text: shows _TITLE, _LABEL and _CONTENT, and returns the new _CONTENT with the caller's _HANDLE_POSITION.
 */
public class SetContentActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_content;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        setToolbarTitle(intent.getStringExtra("_TITLE"));
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.tvLabel)).setText(intent.getStringExtra("_LABEL"));
        EditText content = findView(R.id.etContent);
        content.setText(intent.getStringExtra("_CONTENT"));
        findView(R.id.tvDone).setOnClickListener(v -> {
            // The text is trimmed, so spaces the user typed at either end are dropped. When the
            // caller sent no _HANDLE_POSITION, -1 is returned in its place.
            setResult(RESULT_OK, new Intent().putExtra("_CONTENT", content.getText().toString().trim())
                    .putExtra("_HANDLE_POSITION", intent.getIntExtra("_HANDLE_POSITION", -1)));
            finish();
        });
    }
}
