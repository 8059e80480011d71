package api;

import e5.d_2;
import e5.e_2;
import e5.o_2;

import i4.c0_2;

import java.util.Map;

import l3.f_2;

public interface UserApi {
    /**
     * The path segments must stay spelled emilWan and emil; renaming a method does not change its
     * request path.
     */
    @e_2
    @o_2("user/emilWan")
    f_2<c0_2> getEmilWan(@d_2 Map<String, Object> data);
    @e_2
    @o_2("user/logoff")
    f_2<c0_2> logoff(@d_2 Map<String, Object> data);
    @e_2
    @o_2("user/updatePersonal")
    f_2<c0_2> updatePersonal(@d_2 Map<String, Object> data);
    @e_2
    @o_2("user/emil")
    f_2<c0_2> getEmil(@d_2 Map<String, Object> data);
    /**
     * 注册用户
     */
    @e_2
    @o_2("user/registerUser")
    f_2<c0_2> registerUser(@d_2 Map<String, Object> data);
    @e_2
    @o_2("user/onePersonal")
    f_2<c0_2> getOnePersonal(@d_2 Map<String, Object> data);

}
