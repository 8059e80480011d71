package api;

import e5.t_2;

import i4.c0_2;

import l3.f_2;

/**
 * @描述: 获取详细信息
 */
public interface DetailApi {
    /**
     * The argument is named pkgName but is sent under the name id.
     */
    @e5.f_2("details")
    f_2<c0_2> fetchDetails(@t_2("id") String pkgName);
}
