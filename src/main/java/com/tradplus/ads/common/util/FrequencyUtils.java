/*
 * Caps how often an ad unit may load. saveFrequency stores a unit's cap both in preferences and in
 * TradPlus's in-memory frequency cache, while needFrequencyShow and saveFrequencyLoadTime read the
 * cap only from that memory cache, so a cap takes effect in this process once it is saved. The
 * loads counted and the period's start live in preferences and survive restarts. A period that has
 * run out counts as zero loads, so the next recorded load begins a new period.
 */
package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.mobileads.TradPlus;
import com.tradplus.ads.network.FSFrequency;

/**
 * An ad unit's frequency allows at most count loads in period seconds. Each unit's frequency is
 * kept in the "frequency" preferences under its id, the start of its running period and the loads
 * counted in it under the id with "_start" and "_loads".
 */
public class FrequencyUtils {
    private static final FrequencyUtils instance = new FrequencyUtils();

    public static FrequencyUtils getInstance() {
        return instance;
    }

    /**
     * A null frequency drops the unit's cap from both stores; otherwise the same JSON goes into
     * both, so they stay in step.
     */
    public void saveFrequency(Context context, FSFrequency frequency, String unitId) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (frequency == null) {
            editor.remove(unitId);
            TradPlus.getFrequencyCache().remove(unitId);
        } else {
            String json = JSONHelper.toJSON(frequency);
            editor.putString(unitId, json);
            TradPlus.getFrequencyCache().put(unitId, json);
        }
        // apply writes to disk in the background, but reads through SharedPreferences see the
        // change at once.
        editor.apply();
    }

    public void saveFrequencyLoadTime(Context context, String unitId) {
        SharedPreferences sp = preferences(context);
        // Gives 0 once the period has run out, so the first load after that stores a count of 1
        // with a fresh start time.
        int loads = loadsInPeriod(sp, unitId, cachedFrequency(unitId));
        SharedPreferences.Editor editor = sp.edit().putInt(unitId + "_loads", loads + 1);
        // Only a period's first load stamps its start: with period 60, loads at 0 s, 10 s and 70 s
        // store counts 1, 2 and then 1 again with start 70 s. Without a cap the count is always 0
        // here, so every load stores 1 and a new start.
        if (loads == 0) {
            editor.putLong(unitId + "_start", System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Allows a load when there is no cap, the count is 0, or the loads counted in the running
     * period are at most count; with count 2, counted loads of 0, 1 and 2 pass and 3 does not.
     */
    public boolean needFrequencyShow(Context context, String unitId) {
        FSFrequency frequency = cachedFrequency(unitId);
        return frequency == null || frequency.getCount() == 0
                || loadsInPeriod(preferences(context), unitId, frequency) <= frequency.getCount();
    }

    private FSFrequency cachedFrequency(String unitId) {
        String json = TradPlus.getFrequencyCache().get(unitId);
        return TextUtils.isEmpty(json) ? null : JSONHelper.parseObject(json, FSFrequency.class);
    }

    /**
     * 0 when there is no frequency or its period has run out.
     */
    private int loadsInPeriod(SharedPreferences sp, String unitId, FSFrequency frequency) {
        long start = sp.getLong(unitId + "_start", 0);
        // Start is wall-clock milliseconds and period is seconds, so period 60 allows 60000 ms;
        // 1000L makes the product a long so a large period can't overflow int, and a missing start
        // of 0 makes any period look expired.
        boolean running = frequency != null && System.currentTimeMillis() - start < frequency.getPeriod() * 1000L;
        return running ? sp.getInt(unitId + "_loads", 0) : 0;
    }

    /**
     * Every unit shares the one private "frequency" file.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("frequency", Context.MODE_PRIVATE);
    }
}
