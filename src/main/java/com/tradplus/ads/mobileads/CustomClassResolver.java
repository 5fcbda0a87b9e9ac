/*
 * Derives an adapter class name from a network name and a hyphen-separated ad type, the name
 * TradPlusView then loads by reflection.
 */
package com.tradplus.ads.mobileads;

import java.util.Locale;

public class CustomClassResolver {
    /**
     * ("demo", "banner") gives com.tradplus.ads.demo.DemoBanner and ("AdMob", "native-draw-list")
     * gives com.tradplus.ads.admob.AdmobNativeDrawList.
     */
    public static String getCustomClassName(String networkName, String adType) {
        // Locale.US keeps lowercasing the same on devices whose default locale changes letter
        // case, such as Turkish with its dotted i.
        String name = networkName.toLowerCase(Locale.US);
        StringBuilder className = new StringBuilder("com.tradplus.ads.").append(name).append('.').append(capitalize(name));
        // An empty part from a doubled hyphen adds nothing, since capitalize returns it unchanged.
        for (String part : adType.split("-")) {
            className.append(capitalize(part));
        }
        return className.toString();
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
