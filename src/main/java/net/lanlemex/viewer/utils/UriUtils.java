package net.lanlemex.viewer.utils;

import android.net.Uri;

public class UriUtils {

    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";

    public static Uri convertStringToUri(String targetUrl){
        final Uri url;
        if(!targetUrl.startsWith(HTTP_PREFIX) && !targetUrl.startsWith(HTTPS_PREFIX)){
            url = Uri.parse(HTTP_PREFIX + targetUrl);
        }else{
            url = Uri.parse(targetUrl);
        }
        return url;
    }

}
