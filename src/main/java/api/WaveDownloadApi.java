package api;

import e5.d_2;
import e5.e_2;
import e5.o_2;

import i4.c0_2;

import java.util.Map;

import l3.f_2;

/**
 * 统计一个下载量
 */
public interface WaveDownloadApi {
    /**
     * Records one download; the map contents become the request fields.
     */
    @e_2
    @o_2("down/insertWave")
    f_2<c0_2> insertDown(@d_2 Map<String, Object> data);
}
