package com.zaldara.adviceapp.common;

import android.net.Uri;

/**
 * Shared keys and addresses. BASE_URL is the one setting for the backend: it comes from the
 * system property "adviceapp.baseUrl" and may be reassigned before the first request.
 */
public class Constants {
    public static String BASE_URL = System.getProperty("adviceapp.baseUrl", "http://127.0.0.1:8080/");
    public static String FORGOT_PASSWORD_URL = BASE_URL;
    public static final Uri WEB_URL = Uri.parse("http://advice-app.example/");
    public static final String LAST_MESSAGE = "last_message";
    public static final String ID_INDEXED = "id_indexed";
}
