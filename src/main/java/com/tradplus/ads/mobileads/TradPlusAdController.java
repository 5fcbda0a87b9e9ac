/*
 * Drives the load cycle for one ad view. loadAdIfReady checks the ad unit id, connectivity and,
 * for native views, a nonzero size; startLoad then sets the loading flag, and requestConfig either
 * finds an unexpired entry in the shared config cache or fetches a config over the network. A
 * fetched config is stored in response and passed through applyResponse to loadCurrentNetwork.
 * That method copies the config's waterfall into the waterfall list, builds string extras for the
 * head entry, resolves an adapter class and hands both to the view. When the view reports a failed
 * network, tryNextNetwork drops the head and loads the next entry, or reports the failure once no
 * entry is left. Index 0 of waterfall is the shared notion of the current network, read by the
 * getters and the tracking methods, so most of them need response set and a non-empty waterfall.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.ClientMetadata;
import com.tradplus.ads.common.FSAdReport;
import com.tradplus.ads.common.JSONHelper;
import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.VisibleForTesting;
import com.tradplus.ads.common.event.BaseEvent;
import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.common.util.Utils;
import com.tradplus.ads.mobileads.util.ConfigRequest;
import com.tradplus.ads.network.FSAdRequest;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSFrequency;
import com.tradplus.ads.network.FSNetWorkSetting;
import com.tradplus.ads.network.MoPubNetworkError;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.network.TrackingRequest;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.ReadyRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.volley.NetworkResponse;
import com.tradplus.ads.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TradPlusAdController {
    private static final FrameLayout.LayoutParams wrapParams;
    private static final FrameLayout.LayoutParams fillParams;
    private static final WeakHashMap<View, Boolean> trackedViews = new WeakHashMap<>();
    /**
     * The same Runnable instance is posted and removed, so cancelScheduledLoad can withdraw a
     * pending native-size retry posted by loadAdIfReady.
     */
    @NonNull
    private final Runnable loadRunnable = new Runnable() {
        public void run() {
            TradPlusAdController.this.loadAdIfReady();
        }
    };
    /**
     * Starts at 1, is reset to 1 by refreshAd and loadCurrentNetwork, and grows by one for each
     * SERVER_ERROR handled in handleError.
     */
    @VisibleForTesting
    int retryCount = 1;
    private int position;
    @Nullable
    private TradPlusView adView;
    @Nullable
    private String adUnitId;
    private int adWidth;
    private int adHeight;
    private Location location;
    /**
     * Set by startLoad and cleared by cancelPendingRequest and tryNextNetwork. Because
     * loadCurrentNetwork calls cancelPendingRequest, the flag blocks a second load only while the
     * config is being obtained, not while the network adapter loads.
     */
    private boolean loading;
    private boolean destroyed;
    private String customTag;
    private final long uniqueId;
    private String trackingId;
    private String trackingSource;
    private String trackingExtra;
    @Nullable
    private FSAdResponse response;
    @Nullable
    private FSAdRequest adRequest;
    private Map<String, Object> extras = new HashMap<>();
    /**
     * Set on every loadAdIfReady call, including calls that are refused.
     */
    private boolean loadRequested;
    private boolean refreshEnabled = true;
    /**
     * The refresh setting chosen through setRefreshEnabled or captured by pauseRefresh, which
     * resumeRefresh restores.
     */
    private boolean savedRefreshEnabled = true;
    private boolean adReady;
    @Nullable
    private Context context;
    private String adSizeInfo;
    private Integer adSizeX;
    private Integer adSizeY;
    /**
     * Banner sizes keyed "width" plus placement id and "height" plus placement id.
     * loadCurrentNetwork fills it, and getAdWidth and getAdHeight read it for the head entry's
     * placement.
     */
    private HashMap<String,Integer> sizeMap;
    private int adSize;
    /**
     * Refresh interval in milliseconds. It is 60,000 until loadCurrentNetwork copies the
     * response's value or handleError takes one carried by a network error.
     */
    @Nullable
    private Integer refreshTimeMillis = 60 * 1000;
    /**
     * Cache count from the last applied response; cachedCount caps it at the waterfall size.
     */
    private  int cacheNum;
    private Integer cachedCount;
    /**
     * When true, requestConfig makes no fetch and loadCurrentNetwork builds a one-entry waterfall
     * from the entry matching placementId, so setResponse must supply a response first.
     */
    private boolean singleWaterfall;
    private String placementId;
    /**
     * After loadCurrentNetwork these hold the last waterfall entry's placement id and name,
     * because its loop overwrites them on each pass.
     */
    protected String currentPlacementId;
    protected String currentNetworkName;
    protected HashMap<String, String> customParams;
    /**
     * Placement ids of every waterfall entry in waterfall order, rebuilt by each
     * loadCurrentNetwork call.
     */
    protected ArrayList<String> placementIds;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Working copy of the response waterfall. Index 0 is the network being loaded, and
     * tryNextNetwork shrinks the list by removing that entry.
     */
    private ArrayList<FSNetWorkSetting> waterfall = new ArrayList<>();

    private int lastErrorCount;

    /**
     * The context and view are held until destroy sets both to null; the unique id stays fixed for
     * the controller's lifetime.
     */
    public TradPlusAdController(@NonNull Context context, @NonNull TradPlusView adView) {
        this.context = context;
        this.adView = adView;
        this.lastErrorCount = -1;
        this.uniqueId = Utils.generateUniqueId();
    }

    /**
     * Acts only on a response whose status is 0. It records the cache count and fires impression
     * URLs for whatever entry heads the waterfall at that moment, before loadCurrentNetwork
     * rebuilds it. It then saves the frequency settings and load time for the ad unit and loads
     * the waterfall. Any exception from these steps, including one from loadCurrentNetwork, is
     * printed and swallowed.
     */
    private void applyResponse() {
        if (this.response != null) {
            try {
                if (this.response != null && this.response.getStatus().intValue() == 0) {
                    cacheNum = response.getCacheNum();
                    this.trackImpressions();
                    FrequencyUtils.getInstance().saveFrequency(context,response.getFrequency(),adUnitId);
                    FrequencyUtils.getInstance().saveFrequencyLoadTime(context,adUnitId);
                    loadCurrentNetwork();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the adapter type for non-native formats from the head entry. For example, ad type
     * "interstitial" with full_screen_video 1 and ad_format 2 gives
     * "interstitial-fullscreen-image", while ad_format 1 adds "-interVideo" instead. A null
     * response returns "", but an empty waterfall makes get(0) throw, so callers need at least one
     * entry.
     */
    private String resolveAdType() {
        if(response != null && waterfall != null && waterfall.get(0) != null) {
            String adTypeEx = response.getAdType();
            if (waterfall.get(0).getFull_screen_video() == 1) {
                adTypeEx += "-fullscreen";
            }

            if (waterfall.get(0).getAd_format() == 2) {
                adTypeEx += "-image";
            } else if (waterfall.get(0).getAd_format() == 1) {
                adTypeEx += "-interVideo";
            }
            return adTypeEx;
        }
        return "";
    }

    /**
     * For ad type "native", sec type 2 with head entry id "1" gives "native-banner", and sec type
     * 3 gives "native-draw-list". Any other case returns the plain ad type. The log line
     * dereferences adView, so the view must still be attached.
     */
    private String resolveNativeAdType() {
        if(response == null || TextUtils.isEmpty(response.getAdType())) {
             return "";
        }

        String adapterAdType = response.getAdType();
        if(response.getSecType() == 2 && waterfall.get(0).getId().equals("1")) {
            adapterAdType = response.getAdType() + "-banner";
        }
        else if(response.getSecType() == 3) {
            adapterAdType = response.getAdType() + "-draw-list";
        }
        Log.i("CustomEvent","CustomEventBannerAdapter adapterAdType: "+adView.getAdLayoutName()+"::"+adView.getAdLayoutNameEx());
        Log.i("native-banner","adapterAdType: "+adapterAdType);
        return adapterAdType;
    }

    /**
     * The checks run in order and the first one that fails wins. A native view with width or
     * height 0 reposts loadRunnable every 200 ms until setAdSize supplies both or
     * cancelScheduledLoad removes it. A missing ad unit id or a missing connection only logs, with
     * no retry and no failure callback.
     */
    private void loadAdIfReady() {
        this.loadRequested = true;
        if (TextUtils.isEmpty(this.adUnitId)) {
            MoPubLog.d("Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?");
        } else if (!this.hasNetworkConnection()) {
            MoPubLog.d("Can't load an ad because there is no network connectivity.");
        } else if (adView!=null && adView.getAdFormat() == AdFormat.NATIVE && (adWidth == 0 || adHeight == 0)) {
            MoPubLog.d("Can't load an ad because there is no adSize.");
            mainHandler.postDelayed(loadRunnable,200);
        } else {
            this.startLoad();
        }
    }

    /**
     * Loads with the current response first and only then checks staleness, so an expired config
     * is still used for this load. Expiry is in seconds from the creation time: with expires 3600,
     * a refresh happens once 3,600,000 ms have passed. The refreshed response only replaces the
     * field for the next load, and a fetch failure goes through handleConfigError. response must
     * be non-null here.
     */
    private void refreshConfigIfExpired() {
        this.applyResponse();
        if (System.currentTimeMillis() - this.response.getCreateTime() >= this.response.getExpires()*1000) {
            ConfigRequest configRequest = new ConfigRequest(this.context, this.adUnitId);
            configRequest.setOnConfigListener(new OnConfigListener() {
                @Override
                public void onSuccess(FSAdResponse response) {
                    if (response != null) {
                        TradPlusAdController.this.response = response;
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    handleConfigError(error);
                }
            });
            configRequest.request();
        }
    }

    private void cancelScheduledLoad() {
        this.mainHandler.removeCallbacks(this.loadRunnable);
    }

    /**
     * Without the ACCESS_NETWORK_STATE permission the network state cannot be queried, so a
     * connection is assumed. With the permission, an active connected network is required. After
     * destroy the context is null, so this returns false.
     */
    private boolean hasNetworkConnection() {
        if (this.context == null) {
            return false;
        } else {
            boolean permissionGranted = DeviceUtils.isPermissionGranted(this.context, "android.permission.ACCESS_NETWORK_STATE");
            if (!permissionGranted) {
                return true;
            } else {
                ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                return activeNetwork != null && activeNetwork.isConnected();
            }
        }
    }

    /**
     * Typed network errors map by reason: no fill to NO_FILL, warming up to WARMUP, any other
     * reason to UNSPECIFIED. An error with no response becomes NO_CONNECTION only when the device
     * has no network. A status of 400 or above, such as 404 or 503, becomes SERVER_ERROR, and
     * lower statuses become UNSPECIFIED.
     */
    @NonNull
    @VisibleForTesting
    static TradPlusErrorCode parseErrorCode(@NonNull VolleyError error, @Nullable Context context) {
        NetworkResponse errorResponse = error.networkResponse;
        if (error instanceof MoPubNetworkError) {
            MoPubNetworkError networkError = (MoPubNetworkError)error;
            switch (networkError.getReason()) {
                case NO_FILL:
                    return TradPlusErrorCode.NO_FILL;
                case WARMING_UP:
                    return TradPlusErrorCode.WARMUP;
                default:
                    return TradPlusErrorCode.UNSPECIFIED;
            }
        } else if (errorResponse == null) {
            return !DeviceUtils.isNetworkAvailable(context) ? TradPlusErrorCode.NO_CONNECTION : TradPlusErrorCode.UNSPECIFIED;
        } else if (error.networkResponse.statusCode >= 400) {
            return TradPlusErrorCode.SERVER_ERROR;
        } else {
            return TradPlusErrorCode.UNSPECIFIED;
        }
    }

    /**
     * The layout depends only on the response's ad type: native ads fill the container, while
     * banners and every other type wrap their content. response must be non-null.
     */
    private FrameLayout.LayoutParams getLayoutParams(View content) {
        return "banner".equalsIgnoreCase(this.response.getAdType()) ? wrapParams : ("native".equalsIgnoreCase(this.response.getAdType()) ? fillParams : wrapParams);
    }

    /**
     * Returns the first waterfall entry whose config placementId equals the placementId field, or
     * a new empty setting when none matches, so the single-network path always gets one entry.
     */
    private FSNetWorkSetting findWaterfallSetting(FSAdResponse adRes) {
        FSNetWorkSetting adSetting = null;

        for(int i = 0; i < adRes.getWaterfall().size(); ++i) {
            if (adRes.getWaterfall().get(i).getConfig().get("placementId").equals(this.placementId)) {
                adSetting = adRes.getWaterfall().get(i);
                break;
            }
        }

        if (adSetting == null) {
            adSetting = new FSNetWorkSetting();
        }

        return adSetting;
    }

    /**
     * If a non-empty config is stored for the ad unit in the "flute" preferences, loading goes on
     * with the current response despite the failed fetch. Otherwise, or if anything throws (for
     * example after destroy has set the context to null), the error is reported through
     * handleError.
     */
    private void handleConfigError(VolleyError error) {
        try {

            SharedPreferences sp = this.context.getSharedPreferences("flute", Context.MODE_PRIVATE);
            String config = sp.getString(this.adUnitId, "");
            if (config != null && config.length() > 0) {
                loadCurrentNetwork();
            } else {
                handleError(error);
            }
        } catch (Exception ex) {
            handleError(error);
        }
    }

    /**
     * Only disabling has an effect here, by cancelling a scheduled load; enabling just records the
     * flag.
     */
    private void applyRefreshState(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        if (this.loadRequested || !this.refreshEnabled) {
            if (!this.refreshEnabled) {
                this.cancelScheduledLoad();
            }
        }

    }

    /**
     * A cache entry is fresh while its "expires" value, an absolute time in milliseconds, is still
     * ahead of now. For example, expires = now + 5000 takes the cached path, which calls
     * loadCurrentNetwork and returns without a request. An error reading the entry, such as a
     * missing or non-long "expires", is swallowed and falls through to the steps below. A
     * destroyed controller, with a null view or context, only logs and cancels.
     */
    void requestConfig() {
        if (this.getAdView() != null && this.context != null) {

            try {
                LruCache<String, HashMap<String,Object>> cache = TradPlus.getConfigCache();
                if (cache != null) {
                    HashMap<String,Object> config = cache.get(this.adUnitId);
                    if (config != null) {
                        long expires = (long)config.get("expires");
                        if (expires > 0) {
                            long now = System.currentTimeMillis();
                            if (now - expires < 0) {
                                FSAdResponse response = (FSAdResponse)config.get("content");
                                if (response != null) {
                                    loadCurrentNetwork();
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The fetch is stored in adRequest so cancelPendingRequest can cancel it. In
            // single-waterfall mode no fetch is made and the response from setResponse is applied
            // directly.
            if(!this.singleWaterfall) {
                LogUtil.ownShow("config request unitid = "+this.adUnitId,"TradPlus");
                ConfigRequest configRequest = new ConfigRequest(this.context, this.adUnitId);
                configRequest.setOnConfigListener(new OnConfigListener() {
                    @Override
                    public void onSuccess(FSAdResponse response) {
                        if (response != null) {
                            TradPlusAdController.this.response = response;
                            TradPlusAdController.this.refreshConfigIfExpired();
                        }
                        else {
                            TradPlusAdController.this.notifyAdFailed(TradPlusErrorCode.NO_CONFIG);
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        handleConfigError(error);
                    }
                });
                this.adRequest = configRequest;
                configRequest.request(true);
            } else {
                this.refreshConfigIfExpired();
            }
        } else {
            MoPubLog.d("Can't load an ad in this ad view because it was destroyed.");
            this.cancelPendingRequest();
        }
    }

    /**
     * Cancelling first clears the loading flag, so startLoad does not refuse the following
     * refreshAd as a load already in progress.
     */
    void reloadAd() {
        this.cancelPendingRequest();
        this.refreshAd();
    }

    /**
     * Returns a sorted copy, so callers cannot change the stored extras through it.
     */
    Map<String, Object> getExtras() {
        return this.extras != null ? new TreeMap<>(this.extras) : new TreeMap<>();
    }

    /**
     * Placement id of the network at the head of the waterfall, or "" when the waterfall is empty
     * or the head's config has no placementId.
     */
    public String getPlacementId() {
        if (waterfall.size() > 0) {
            String networkUnitId = this.waterfall.get(0).getConfig().get("placementId");
            if(networkUnitId == null) {
                return "";
            }
            return networkUnitId;
        } else {
            return "";
        }
    }

    public String getNetworkName() {
        return waterfall != null && waterfall.size() > 0 ? this.waterfall.get(0).getName():"";
    }

    public String getNetworkId() {
        if(waterfall != null && waterfall.size() > 0 && waterfall.get(0).getId() != null) {
            return this.waterfall.get(0).getId();
        }
        return "";
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Requires a non-null response. It resets the retry count, takes the refresh interval and
     * clears loading through cancelPendingRequest before rebuilding the waterfall from scratch.
     */
    @VisibleForTesting
    void loadCurrentNetwork() {
        retryCount = 1;
        refreshTimeMillis = response.getRefreshTimeMillis();
        this.cancelPendingRequest();
        this.waterfall.clear();
        Map<String, String> finalParams;
        if (!this.singleWaterfall) {
            for(int i = 0; i < this.response.getWaterfall().size(); ++i) {
                this.waterfall.add(this.response.getWaterfall().get(i));
            }
        } else {
            // The log reads the response waterfall at position, so in single mode position must be
            // a valid index into it.
            LogUtil.show("tradplus", "position = " + this.getPosition() + " waterfall = " + this.response.getWaterfall().get(this.getPosition()).getName());
            this.waterfall.add(this.findWaterfallSetting(this.response));
        }

        if (this.waterfall.size() >= 1) {
            // cachedCount is the smaller of cacheNum and the waterfall size, so cacheNum 3 with
            // two entries gives 2. It is written under "countCache" into the ad unit's shared
            // config cache entry, creating the entry if none exists.
            this.cachedCount = this.cacheNum < this.waterfall.size() ?  this.cacheNum : this.waterfall.size();
            LruCache<String, HashMap<String, Object>> cache = TradPlus.getConfigCache();
            HashMap<String, Object> hashMap = cache.get(this.adUnitId);
            if (hashMap == null) {
                hashMap = new HashMap<>();
            }
            hashMap.put("countCache", cachedCount);
            cache.put(this.adUnitId, hashMap);

            // The head entry's config is copied key by key, and response-level and head-entry
            // settings are then added as strings for the adapter.
            finalParams = new HashMap<>();
            for (String key : this.waterfall.get(0).getConfig().keySet()) {
                finalParams.put(key, this.waterfall.get(0).getConfig().get(key));
            }

            finalParams.put("adPosition", this.response.getAdPosition());

            if (this.response.getAdcolonyZ() != null) {
                finalParams.put("adcolonyZ", this.response.getAdcolonyZ());
            }

            if (waterfall != null && waterfall.get(0) != null) {
                finalParams.put("auto_play_video", String.valueOf(this.waterfall.get(0).getAuto_play_video()));
                finalParams.put("video_mute", String.valueOf(this.waterfall.get(0).getVideo_mute()));
                finalParams.put("video_max_time", String.valueOf(this.waterfall.get(0).getVideo_max_time()));
                finalParams.put("direction", String.valueOf(this.waterfall.get(0).getDirection()));
            }

            // The reward info is JSON with "rewarded", "monetaryName" and "monetary", added in
            // that order. A failure at any key leaves the earlier keys set and the later ones
            // absent; JSON that cannot be parsed adds none of them.
            try {
                JSONObject rewardedJson = new JSONObject(response.getRewardedInfo());
                boolean flag = rewardedJson.getBoolean("rewarded");
                finalParams.put("vedioType", flag ? "rewarded" : "normal");
                finalParams.put("currencyName", rewardedJson.getString("monetaryName"));
                finalParams.put("amount", String.valueOf(rewardedJson.getInt("monetary")));
            } catch (Exception e) {
            }

            // "pass" when at least one more network remains after the head, "keep" for the last
            // one.
            finalParams.put("passScan", this.waterfall.size() > 1 ? "pass" : "keep");
            int i;
            this.customParams = new HashMap<>();
            this.placementIds = new ArrayList<>();
            // customParams ends up holding only the last entry's values, since each pass
            // overwrites its two keys.
            for (i = 0; i < this.waterfall.size(); i++) {
                currentPlacementId = this.waterfall.get(i).getConfig().get("placementId");
                currentNetworkName = this.waterfall.get(i).getName();

                customParams.put("customName", currentNetworkName);
                customParams.put("placementId", currentPlacementId);
                placementIds.add(i,currentPlacementId);
            }

            // Sizes are worked out only for banner responses with a non-empty waterfall, for every
            // entry, not just the head.
            if (response != null && "banner".equals(response.getAdType()) && response.getWaterfall().size() > 0) {
                sizeMap = new HashMap<>();
                for (i = 0; i < this.waterfall.size(); i++) {
                    String placementId = this.waterfall.get(i).getConfig().get("placementId");
                    // ad_size_info is JSON with integer "X" and "Y". For example {"X":300,"Y":250}
                    // gives "ad_size_info_x<placementId>" = "300" and sizeMap
                    // "width<placementId>" = 300.
                    if (this.waterfall.get(i).getAd_size() != 0) {
                        adSizeInfo = this.waterfall.get(i).getAd_size_info();
                        JSONObject size = null;
                        try {
                            size = new JSONObject(adSizeInfo);
                            adSizeX = (Integer) size.get("X");
                            adSizeY = (Integer) size.get("Y");
                            sizeMap.put("width" + placementId, adSizeX);
                            sizeMap.put("height" + placementId, adSizeY);
                            finalParams.put("ad_size_info_x" + placementId, String.valueOf(adSizeX));
                            finalParams.put("ad_size_info_y" + placementId, String.valueOf(adSizeY));
                            Log.d("banner", "Banner Width == " + adSizeX + ", Height == " + adSizeY + " ，placementId == " + placementId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An entry with ad_size 0 gets the default size of 320 by 50.
                        Log.d("banner size", "ad_size == " + adSize + ", placementId == " + placementId);
                        sizeMap.put("width" + placementId, 320);
                        sizeMap.put("height" + placementId, 50);
                        finalParams.put("ad_size_info_x" + placementId, String.valueOf(320));
                        finalParams.put("ad_size_info_y" + placementId, String.valueOf(50));
                        Log.d("banner", "Banner Width == " + adSizeX + ", Height == " + adSizeY + " ，placementId == " + placementId);
                    }

                }
            }
                // Each entry also gets its raw ad_size code under "ad_size" plus its placement id;
                // the adSize field ends up holding the last entry's code.
                if (("banner".equals(response.getAdType()) && response.getWaterfall().size() > 0)) {
                    for (i = 0; i < waterfall.size(); i++) {
                        adSize = this.waterfall.get(i).getAd_size();
                        String placementId = this.waterfall.get(i).getConfig().get("placementId");
                        Log.d("banner size", "ad_size == " + adSize + ", placementId == " + placementId);
                        finalParams.put("ad_size" + placementId, String.valueOf(adSize));
                    }
                }

            // An explicit custom class on the head entry is loaded directly, skipping the
            // frequency and id checks below.
            if (this.waterfall.get(0).getCustomClass() != null && this.waterfall.get(0).getCustomClass().length() > 0) {
                this.loadCustomEvent(this.adView, this.waterfall.get(0).getCustomClass(), finalParams);
            }
            else {
                Log.i("splash","loadFailUrl getAdType: "+response.getAdType());

                String customClass;
                // Splash ads take this route, and so do native ads that are advanced or whose ad
                // position is missing or shorter than 10 characters. Within it, the network
                // singled out by name in the next check uses the plain ad type unless the response
                // enables advanced native for it; all others use resolveNativeAdType.
                if ("splash".equals(response.getAdType()) || ("native".equalsIgnoreCase(response.getAdType()) && (response.getAdvancedNative() || response.getAdPosition() == null || response.getAdPosition().length() < 10))) {
                    if (!"admob".equalsIgnoreCase(waterfall.get(0).getName()) || response.getAdmobAdvancedNative()) {
                        // When the frequency limit is reached, a show event with code "4" is sent,
                        // the view fails with FREQUENCY_LIMITED and no adapter is loaded.
                        if(!FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId)){
                            ShowRequest showRequest = new ShowRequest(context, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                            showRequest.setLuid(this.getAdUnitId());
                            showRequest.setAs(getNetworkId());
                            showRequest.setAsu(getPlacementId());
                            showRequest.setEc("4");
                            PushCenter.getInstance().sendMessageToCenter(context, showRequest);
                            if (adView != null) {
                                adView.adFailed(TradPlusErrorCode.FREQUENCY_LIMITED);
                                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                            }
                            return;
                        }
                        // A head entry with id "0" sends event code "9" and fails the view with
                        // NOTHING instead of loading an adapter.
                        if (waterfall.get(0).getId().equals("0")) {
                            ShowRequest request = new ShowRequest(this.context,PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                            request.setLuid(this.adView.getAdUnitId());
                            request.setAsu(getPlacementId());
                            request.setEc("9");
                            PushCenter.getInstance().sendMessageToCenter(context, request);
                            if(this.adView != null) {
                                this.adView.adFailed(TradPlusErrorCode.NOTHING);
                                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, adUnitId);
                            }
                            return;
                        }
                        CustomLogUtils.getInstance().log("Native: " + adUnitId, CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                        String className = this.waterfall.get(0).getName();
                        String adTypeEx = this.resolveNativeAdType();
                        customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                    } else {
                        if(!FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId)){
                            ShowRequest showRequest = new ShowRequest(context, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                            showRequest.setLuid(this.getAdUnitId());
                            showRequest.setAs(getNetworkId());
                            showRequest.setAsu(getPlacementId());
                            showRequest.setEc("4");
                            PushCenter.getInstance().sendMessageToCenter(context, showRequest);
                            if (adView != null) {
                                adView.adFailed(TradPlusErrorCode.FREQUENCY_LIMITED);
                                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                            }
                            return;
                        }
                        CustomLogUtils.getInstance().log(this.getNetworkName()+" ", CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                        String className = this.waterfall.get(0).getName();
                        String adTypeEx = this.response.getAdType();
                        customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                    }
                } else if (adView.getAdType().equals("interstitial-video") || adView.getAdType().equals("interstitial") || adView.getAdType().equals("offerwall")) {
                    // For interstitial, interstitial-video and offerwall, a frequency limit
                    // fails the view with FREQUENCY_LIMITED but sends no event.
                    if(!FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId)){
                        adView.adFailed(TradPlusErrorCode.FREQUENCY_LIMITED);
                        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                        return;
                    }
                    CustomLogUtils.getInstance().log(this.getNetworkName()+" ", CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                    String className = this.waterfall.get(0).getName();
                    String adTypeEx = this.resolveAdType();
                    customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                } else {
                    // Here the frequency limit sends event code "4", fails the view with
                    // FREQUENCY_LIMITED and logs.
                    if(!FrequencyUtils.getInstance().needFrequencyShow(context, adUnitId)){
                        ShowRequest showRequest = new ShowRequest(context, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                        showRequest.setLuid(this.getAdUnitId());
                        showRequest.setAs(getNetworkId());
                        showRequest.setAsu(getPlacementId());
                        showRequest.setEc("4");
                        PushCenter.getInstance().sendMessageToCenter(context, showRequest);
                        adView.adFailed(TradPlusErrorCode.FREQUENCY_LIMITED);
                        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, adUnitId);
                        return;
                    }
                    // The same id "0" check as the native route, with event code "9" and a NOTHING
                    // failure.
                    if (waterfall.get(0).getId().equals("0")) {
                        ShowRequest request = new ShowRequest(this.context,PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                        request.setLuid(this.adView.getAdUnitId());
                        request.setAsu(getPlacementId());
                        request.setEc("9");
                        PushCenter.getInstance().sendMessageToCenter(context, request);
                        if(this.adView != null) {
                            this.adView.adFailed(TradPlusErrorCode.NOTHING);
                            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, adUnitId);
                        }
                        return;
                    }
                    CustomLogUtils.getInstance().log("Banner: "+adUnitId, CustomLogUtils.TradPlusLog.LOAD_LOADING_ADS);
                    String className = this.waterfall.get(0).getName();
                    String adTypeEx = this.response.getAdType();
                    customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                }
                // Every route that has not returned ends here with the resolved class and the
                // extras built above.
                this.loadCustomEvent(this.adView, customClass, finalParams);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setAdSize(int width,int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Posts to the main thread, where views are changed. The container is emptied, and the ad view
     * is removed from any earlier parent, because Android throws when a view that already has a
     * parent is added. getLayoutParams reads response, so response must be set by the time this
     * runs.
     */
    void showAdView(final View adView) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                TradPlusView tradPlusView = TradPlusAdController.this.getAdView();
                if (tradPlusView != null) {
                    tradPlusView.removeAllViews();
                    if (adView.getParent() != null) {
                        ((ViewGroup)adView.getParent()).removeView(adView);
                    }

                    tradPlusView.addView(adView, TradPlusAdController.this.getLayoutParams(adView));
                }
            }
        });
    }

    /**
     * serverExtras must be non-null; a null view, as after destroy, only logs.
     */
    @VisibleForTesting
    void loadCustomEvent(@Nullable TradPlusView tradPlusView, @Nullable String customEventClassName, @NonNull Map<String, String> serverExtras) {
        Preconditions.checkNotNull(serverExtras);
        if (tradPlusView == null) {
            MoPubLog.d("Can't load an ad in this ad view because it was destroyed.");
        } else {
            tradPlusView.loadCustomEvent(customEventClassName, serverExtras);
        }

    }

    public void setResponse(@Nullable FSAdResponse response) {
        this.response = response;
    }

    /**
     * A typed network error may carry a refresh interval, which replaces the current one; a
     * SERVER_ERROR also raises retryCount. The pending request is then cancelled and the view is
     * told of the failure.
     */
    @VisibleForTesting
    void handleError(VolleyError error) {
        if (error instanceof MoPubNetworkError) {
            MoPubNetworkError networkError = (MoPubNetworkError)error;
            if (networkError.getRefreshTimeMillis() != null) {
                this.refreshTimeMillis = networkError.getRefreshTimeMillis();
            }
        }

        TradPlusErrorCode errorCode = parseErrorCode(error, this.context);

        if (errorCode == TradPlusErrorCode.SERVER_ERROR) {
            ++this.retryCount;
        }

        this.cancelPendingRequest();
        this.notifyAdFailed(errorCode);
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public void setTrackingInfo(String trackingId, String trackingSource, String trackingExtra) {
        this.trackingId = trackingId;
        this.trackingSource = trackingSource;
        this.trackingExtra = trackingExtra;
    }

    /**
     * Stores a sorted copy; null gives an empty map.
     */
    void setExtras(Map<String, Object> extras) {
        this.extras = extras != null ? new TreeMap<>(extras) : new TreeMap<>();
    }

    /**
     * Saved as the setting that resumeRefresh restores after pauseRefresh.
     */
    void setRefreshEnabled(boolean enable) {
        this.savedRefreshEnabled = enable;
        this.applyRefreshState(enable);
    }

    // Drops the failed network and loads the next one in the waterfall, if any.
    @VisibleForTesting
    boolean tryNextNetwork(TradPlusErrorCode errorCode) {
        // Clears loading so a later startLoad is not refused.
        this.loading = false;

        Map<String, String> finalParams;
        Log.v("TradPlus", "TradPlusErrorCode: " + (errorCode==null?"":errorCode.toString()));
        // A next network exists only with two or more entries, because the removed head is the one
        // that failed. With three entries, two remain and the new head loads with passScan "pass";
        // with two entries, one remains and it gets "keep".
        if (this.waterfall != null && this.waterfall.size() > 1) {
            this.waterfall.remove(0);
            // These extras hold the head config, ad position, reward keys, passScan and each
            // entry's ad_size code, but not the video settings or ad_size_info sizes that
            // loadCurrentNetwork adds.
            finalParams = new HashMap<>();
            for (String key : this.waterfall.get(0).getConfig().keySet()) {
                finalParams.put(key, this.waterfall.get(0).getConfig().get(key));
            }

            finalParams.put("adPosition", this.response.getAdPosition());

            try {
                JSONObject rewardedJson = new JSONObject(response.getRewardedInfo());
                boolean flag = rewardedJson.getBoolean("rewarded");
                finalParams.put("vedioType", flag ? "rewarded" : "normal");
                finalParams.put("currencyName", rewardedJson.getString("monetaryName"));
                finalParams.put("amount", String.valueOf(rewardedJson.getInt("monetary")));
            } catch (Exception e) {
            }

            finalParams.put("passScan", this.waterfall.size() > 1 ? "pass" : "keep");

            if ("banner".equals(response.getAdType()) && response.getWaterfall().size() > 0) {
                for (int i = 0; i < waterfall.size(); i++) {
                    adSize = this.waterfall.get(i).getAd_size();
                    String placementId = this.waterfall.get(i).getConfig().get("placementId");
                    Log.d("loadFail banner size ", "ad_size == " + adSize + ", placementId == " + placementId);
                    finalParams.put("ad_size" + placementId, String.valueOf(adSize));
                }
            }

            // No frequency or id "0" checks are made on this path; only the adapter class is
            // resolved.
            if (this.waterfall.get(0).getCustomClass() != null && this.waterfall.get(0).getCustomClass().length() > 0) {
                this.loadCustomEvent(this.adView, this.waterfall.get(0).getCustomClass(), finalParams);
            }
            else {
                Log.i("splash","loadFailUrl getAdType: "+response.getAdType());

                String customClass;
                // This is the negation of the native-route condition in loadCurrentNetwork.
                // Non-splash types that are not native, and native ads without advanced mode whose
                // ad position has at least 10 characters, use resolveAdType.
                if (!"splash".equals(response.getAdType()) && (!"native".equalsIgnoreCase(response.getAdType()) || (!response.getAdvancedNative() && response.getAdPosition() != null && response.getAdPosition().length() >= 10))) {
                    String className = this.waterfall.get(0).getName();
                    String adTypeEx = this.resolveAdType();
                    customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                } else if ("admob".equalsIgnoreCase(waterfall.get(0).getName()) && !response.getAdmobAdvancedNative()) {
                    String className = this.waterfall.get(0).getName();
                    String adTypeEx = this.response.getAdType();
                    customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                } else {
                    String className = this.waterfall.get(0).getName();
                    String adTypeEx = this.resolveNativeAdType();
                    customClass = CustomClassResolver.getCustomClassName(className, adTypeEx);
                }
                this.loadCustomEvent(this.adView, customClass, finalParams);
            }

            return true;
        }
        else {
            // With no network left, banner and native views get a show event with code "5" and a
            // ready event with iar "1" before the failure is passed on. Other formats only get
            // notifyAdFailed.
            if (this.adView != null && (this.adView.getAdType().equals("banner") || this.adView.getAdType().equals("native"))) {
                ShowRequest showRequest = new ShowRequest(this.context, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                showRequest.setLuid(this.adView.getAdUnitId());
                showRequest.setAs(getNetworkId());
                showRequest.setAsu(adView.getAdViewController().getPlacementId());
                showRequest.setEc("5");
                PushCenter.getInstance().sendMessageToCenter(context, showRequest);
                ReadyRequest readyRequest = new ReadyRequest(this.context, PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue());
                readyRequest.setIar("1");
                readyRequest.setAs(getNetworkId());
                readyRequest.setLuid(adUnitId);
                readyRequest.setAsu(this.adView.getAdViewController().getPlacementId());
                PushCenter.getInstance().sendMessageToCenter(context, readyRequest);
            }
            this.notifyAdFailed(errorCode);
            return false;
        }
    }

    @Nullable
    public TradPlusView getAdView() {
        return this.adView;
    }

    /**
     * Cancelling first clears loading, so a load started from the view's failure callback is not
     * refused.
     */
    void notifyAdFailed(TradPlusErrorCode errorCode) {
        MoPubLog.i("Ad failed to load : " + errorCode);
        this.cancelPendingRequest();
        TradPlusView tradPlusView = this.getAdView();
        if (tradPlusView != null) {
            tradPlusView.adFailed(errorCode);
        }
    }

    /**
     * Also reads any frequency JSON stored for this ad unit in the "frequency" preferences, parses
     * it and writes it back as JSON into the shared frequency cache. Every error, such as a null
     * context, is ignored.
     */
    public void setAdUnitId2(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
        try {
            SharedPreferences sp = this.context.getSharedPreferences("frequency", Context.MODE_PRIVATE);
            LruCache<String, String> frequencyCache = TradPlus.getFrequencyCache();

            String fre = sp.getString(this.adUnitId, "");
            if (fre != null && fre.length() > 0 && frequencyCache != null) {
                FSFrequency frequency = JSONHelper.parseObject(fre, FSFrequency.class);
                frequencyCache.put(this.adUnitId, JSONHelper.toJSON(frequency));
            }
        } catch (Exception e) {}
    }

    public void setAdReady(boolean ready) {
        this.adReady = ready;
    }

    /**
     * Resets the retry count before the readiness checks in loadAdIfReady.
     */
    public void refreshAd() {
        this.retryCount = 1;
        this.loadAdIfReady();
    }

    public void setTrackingId(String trackingId) {
        this.setTrackingInfo(trackingId, null, null);
    }

    public void setSingleWaterfall(boolean single) {
        this.singleWaterfall = single;
    }

    /**
     * A second call while loading only logs. Otherwise the view is marked not ready before the
     * config is obtained.
     */
    void startLoad() {
        if (this.loading) {
            if (!TextUtils.isEmpty(this.adUnitId)) {
                MoPubLog.i("Already loading an ad for " + this.adUnitId + ", wait to finish.");
            }

        } else {
            this.loading = true;
            adView.setFluteViewReady(false);
            this.requestConfig();
        }
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    /**
     * Clears loading even when no request is pending.
     */
    void cancelPendingRequest() {
        this.loading = false;
        if (this.adRequest != null) {
            if (!this.adRequest.isCanceled()) {
                this.adRequest.cancel();
            }

            this.adRequest = null;
        }

    }

    public String getCustomTag() {
        return this.customTag;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getAdUnitId() {
        return this.adUnitId;
    }

    public long getUniqueId() {
        return this.uniqueId;
    }

    /**
     * Requires a non-null response.
     */
    public String getAdType() {
        return this.response.getAdType();
    }

    public String getTrackingId() {
        return this.trackingId;
    }

    public String getTrackingSource() {
        return this.trackingSource;
    }

    public String getTrackingExtra() {
        return this.trackingExtra;
    }

    /**
     * For banners with a size map, the head entry's width is looked up and also stored in adWidth;
     * with no entry for it, 320 is returned without being stored. Other types return whatever
     * setAdSize or an earlier lookup stored.
     */
    public int getAdWidth() {
        if(this.response != null & this.sizeMap != null && this.response.getAdType().equals("banner")){
            String placementId = getPlacementId();
            if(sizeMap.get("width" + placementId) != null){
                this.adWidth = this.sizeMap.get("width"+placementId);
                return this.adWidth;
            }else {
                return 320;
            }

        }else{
            return this.adWidth;
        }

    }

    /**
     * Works like getAdWidth, with 50 as the fallback height.
     */
    public int getAdHeight() {
        if(this.response != null && this.sizeMap != null && this.response.getAdType().equals("banner")){
            String placementId = getPlacementId();
            if (sizeMap.get("height" + placementId) != null){
                this.adHeight = this.sizeMap.get("height"+placementId);
                return this.adHeight;
            }else {
                return 50;
            }
        }else {
            return this.adHeight;
        }
    }

    public boolean isRefreshEnabled() {
        return this.refreshEnabled;
    }

    /**
     * Keeps the current setting so resumeRefresh can restore it.
     */
    void pauseRefresh() {
        this.savedRefreshEnabled = this.refreshEnabled;
        this.applyRefreshState(false);
    }

    void resumeRefresh() {
        this.applyRefreshState(this.savedRefreshEnabled);
    }

    /**
     * Null unless both the ad unit id and a response are present.
     */
    @Nullable
    public FSAdReport createAdReport() {
        return this.adUnitId != null && this.response != null ? new FSAdReport(this.adUnitId, ClientMetadata.getInstance(this.context), this.response) : null;
    }

    public boolean isAdReady() {
        return this.adReady;
    }

    /**
     * Runs once; later calls do nothing. It clears the ad unit's frequency cache entry, then sets
     * view and context to null, so later requestConfig calls only log and cancel and
     * hasNetworkConnection returns false. A null ad unit id makes LruCache.put throw, and the
     * catch absorbs that.
     */
    void destroy() {
        if (!this.destroyed) {
            if (this.adRequest != null) {
                this.adRequest.cancel();
                this.adRequest = null;
            }
            this.applyRefreshState(false);
            this.cancelScheduledLoad();
            try {
                LruCache<String, String> cache = TradPlus.getFrequencyCache();
                if (cache != null) {
                    cache.put(this.adUnitId, "");
                }
            } catch (Exception e) {}

            this.adView = null;
            this.context = null;
            this.destroyed = true;
        }

    }

    Integer getErrorCount() {
        return this.lastErrorCount;
    }

    /**
     * Fires each request-tracking URL of the response; response must be non-null.
     */
    void trackRequests() {
        if (this.response.getReq() != null && this.response.getReq().length>0) {
            String[] urls = this.response.getReq();
            int count = urls.length;

            for(int i = 0; i < count; ++i) {
                String url = urls[i];
                TrackingRequest.makeTrackingHttpRequest(url, this.context, BaseEvent.Name.REQ_REQUEST);
            }
        }

    }

    /**
     * Fires each impression URL of the head entry; an empty waterfall or URL list sends nothing.
     */
    void trackImpressions() {
        if (waterfall != null && waterfall.size() > 0) {
            if (waterfall.get(0).getImp() != null && waterfall.get(0).getImp().length>0) {
                String[] urls = waterfall.get(0).getImp();
                int count = urls.length;

                for(int i = 0; i < count; ++i) {
                    String url = urls[i];
                    TrackingRequest.makeTrackingHttpRequest(url, this.context, BaseEvent.Name.IMPRESSION_REQUEST);
                }
            }
        }

    }

    /**
     * Fires each click URL of the head entry, so it reports the network currently at the head.
     */
    void trackClicks() {
        if (waterfall != null && waterfall.size() > 0) {
            if (waterfall.get(0).getClk() != null && waterfall.get(0).getClk().length>0) {
                String[] urls = waterfall.get(0).getClk();
                int count = urls.length;

                for(int i = 0; i < count; ++i) {
                    String url = urls[i];
                    TrackingRequest.makeTrackingHttpRequest(url, this.context, BaseEvent.Name.CLICK_REQUEST);
                }
            }
        }

    }
    
    /**
     * Fires each video-finish URL of the head entry; an empty waterfall or URL list sends nothing.
     */
    void trackVideoFinish() {
        if (waterfall != null && waterfall.size() > 0) {
            if (waterfall.get(0).getVideoFin() != null && waterfall.get(0).getVideoFin().length>0) {
                String[] urls = waterfall.get(0).getVideoFin();
                int count = urls.length;

                for(int i = 0; i < count; ++i) {
                    String url = urls[i];
                    TrackingRequest.makeTrackingHttpRequest(url, this.context, BaseEvent.Name.VIDEOFIN_REQUEST);
                }
            }
        }
    }

    static {
        // Both layouts centre the ad.
        wrapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    }
}
