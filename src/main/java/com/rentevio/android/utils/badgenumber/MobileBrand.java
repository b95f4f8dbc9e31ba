/*
 * Holds twelve device brand names as string constants, with their casing kept exactly as written
 * (for example "vivo" beside "OPPO"), so a case-sensitive comparison only matches when the
 * compared text uses these exact values.
 */
package com.rentevio.android.utils.badgenumber;

public class MobileBrand {

    public static final String HUAWEI = "Huawei";
    public static final String XIAOMI = "Xiaomi";
    public static final String OPPO = "OPPO";
    public static final String VIVO = "vivo";
    public static final String SAMSUNG = "samsung";
    public static final String MEIZU = "Meizu";
    public static final String SONY = "Sony";
    public static final String LG = "LG";
    public static final String LENOVO = "LENOVO";
    public static final String ZTE = "ZTE";
    public static final String YULONG = "YuLong";
    public static final String LETV = "Letv";
}
