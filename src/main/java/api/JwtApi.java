package api;

import e5.d_2;
import e5.e_2;
import e5.o_2;

import i4.c0_2;

import java.util.Map;

import l3.f_2;

public interface JwtApi {
    /**
     * auth and authToken are separate paths that both take an arbitrary field map.
     */
    @e_2
    @o_2("jwt/auth")
    f_2<c0_2> auth(@d_2 Map<String, Object> data);
    @e_2
    @o_2("jwt/authToken")
    f_2<c0_2> authToken(@d_2 Map<String, Object> data);
}
