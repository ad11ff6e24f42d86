package cn.uc.paysdk.common.webtools;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ParameterUtil {
    /** key=value pairs, values URL-encoded as UTF-8, joined by '&' in the map's order */
    public static String mapToUrl(Map<String, String> params) throws UnsupportedEncodingException {
        return HttpSecurityUtil.mapToUrl(params, params.keySet().toArray(new String[0]), "UTF-8");
    }
}
