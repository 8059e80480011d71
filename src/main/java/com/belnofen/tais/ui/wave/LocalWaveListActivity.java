package com.belnofen.tais.ui.wave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.coco.gplove.R;
import com.sandy.guoguo.babylib.ui.BaseActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * Lists the waves kept on the device (drawn on HandPaintWaveActivity), oldest first by the time they were kept. With
 * "_NEED_WAVE_DATA" the tapped one goes back as "_CONTENT".
 */
public class LocalWaveListActivity extends BaseActivity {

    /**
     * The kept waves: key = time kept (epoch ms), value = the wave.
     */
    static SharedPreferences waves(Context context) {
        return context.getSharedPreferences("waves", MODE_PRIVATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_wave_list;
    }

    @Override
    protected int getTitleId() {
        return R.string.local_waves;
    }

    @Override
    protected void initView() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TreeMap<String, ?> waves = new TreeMap<>(waves(this).getAll());
        List<String> keys = new ArrayList<>(waves.keySet());
        List<String> names = new ArrayList<>();
        for (String key : keys) {
            names.add(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(key))));
        }
        ListView list = findView(R.id.lvWaves);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (getIntent().getBooleanExtra("_NEED_WAVE_DATA", false)) {
                setResult(RESULT_OK, new Intent().putExtra("_CONTENT", (String) waves.get(keys.get(position))));
                finish();
            }
        });
    }
}
