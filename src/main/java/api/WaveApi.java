package api;

import e5.d_2;
import e5.e_2;
import e5.o_2;

import i4.c0_2;

import java.util.Map;

import l3.f_2;

/**
 * 数据统计操作
 */
public interface WaveApi {
    /**
     * Every call here sends its whole argument map as the request fields.
     */
    @e_2
    @o_2("wave/updateZan")
    f_2<c0_2> updateZan(@d_2 Map<String, Object> data);

    @e_2
    @o_2("wave/findWaveAllOne")
    f_2<c0_2> findWaveAllOne(@d_2 Map<String, Object> data);

    @e_2
    @o_2("wave/findWaveAll")
    f_2<c0_2> findWaveAll(@d_2 Map<String, Object> data);

    @e_2
    @o_2("wave/insertWave")
    f_2<c0_2> insertWave(@d_2 Map<String, Object> data);
}
