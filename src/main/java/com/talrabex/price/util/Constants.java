/*
 * Shared static settings: an issuer name, a server host, and a default latitude and longitude.
 * None of them is final.
 */
package com.talrabex.price.util;

public class Constants {

    public static String TRUSTED_ISSUER = "thawte";

    public static String TRUSTED_SERVER = "api.shop-service.example";

    public static double DEFAULT_LAT = 55.751736;

    public static double DEFAULT_LON = 37.623107;

}
