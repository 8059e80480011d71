package api;

import e5.t_2;

import i4.c0_2;

import l3.f_2;

/**
 * @描述: 获取包
 */
public interface PackageApi {
    /**
     * The lookup key is sent under the name pkgname.
     */
    @e5.f_2("simple.jsp")
    f_2<c0_2> fetchPackage(@t_2("pkgname") String pkgName);
}
