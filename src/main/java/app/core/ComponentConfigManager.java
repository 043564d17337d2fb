/*
 * Reads feature settings out of a server-supplied ComponentConfigurations response, using only the
 * configuration whose id matches COMPONENT_CONFIGURATION_ID. Each public method takes the response
 * as an argument and walks its configurations and their name/value params, matching ids and param
 * names case-insensitively. Nothing from the response is kept between calls. The proxy setting is
 * a JSON value turned into ProxyDetails, while the two flags count as set only when their value is
 * the string "1". A null response, or a missing configuration or param, yields null or false.
 */
package app.core;

import android.util.Log;

import com.obdetor.filesecure.model.api.response.ComponentConfigParams;
import com.obdetor.filesecure.model.api.response.ComponentConfiguration;
import com.obdetor.filesecure.model.api.response.ComponentConfigurations;

import java.util.ArrayList;
import java.util.List;

import app.filemodel.ProxyDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentConfigManager {
    private static ComponentConfigManager instance;

    private static final String TAG = "ComponentConfigurationManager";
    private static final String COMPONENT_CONFIGURATION_ID = "com.obdetor.filesecure.android.lite";
    private static final String COMPONENT_CONFIGURATION_PROXY_DETAILS_PARAM_NAME = "ProxyDetails";
    private static final String COMPONENT_CONFIGURATION_DISABLE_CACHE_PARAM_NAME = "DisableFileListCache";
    private static final String COMPONENT_CONFIGURATION_ALLOW_UNPROTECTED_OPEN_PARAM_NAME = "AllowUnprotectedOpen";

    private ComponentConfigManager() {
        // Empty Constructor
    }

    /**
     * Lazily creates the single instance on the first call and returns the same object afterwards;
     * the class holds no other state.
     */
    public static ComponentConfigManager getInstance() {
        if(instance == null)
            instance = new ComponentConfigManager();
        return instance;

    }

    /**
     * Reads every entry of a JSON array as a string.
     */

    private List<String> parseStringArray(JSONArray jsonArray) throws JSONException {
        // Keeps the array's order; an empty array gives an empty list.
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            urlList.add(jsonArray.getString(i));
        }
        return urlList;
    }

    private ProxyDetails parseProxyConfig(ComponentConfigParams[] params) {
        if (params == null) {
            return null;
        }

        // Only the first param whose name matches and whose JSON parses is used. If its value
        // fails to parse, the error is logged and the loop goes on to later params with the same
        // name, returning null if none succeed.
        for (ComponentConfigParams param : params) {
            if (param != null && COMPONENT_CONFIGURATION_PROXY_DETAILS_PARAM_NAME.equalsIgnoreCase(param.getComponentConfigParam().getName())) {

                ProxyDetails proxyFeature = new ProxyDetails();

                String value = param.getComponentConfigParam().getValue();
                try {

                    // Any exception here lands in the catch below, including a value that is not a
                    // JSON object or a proxyUrl given as a string rather than an array.
                    JSONObject json = new JSONObject(value);

                    // Absent keys leave the ProxyDetails defaults: proxyUrl fills proxyUrls,
                    // reverseProxyBypass the enabled flag, bypassUrl bypassUrls.
                    if (json.has("proxyUrl")) {
                        proxyFeature.setProxyUrls(parseStringArray(json.getJSONArray("proxyUrl")));
                    }
                    if (json.has("reverseProxyBypass")) {
                        proxyFeature.setEnabled(json.getBoolean("reverseProxyBypass"));
                    }
                    if (json.has("bypassUrl")) {
                        proxyFeature.setBypassUrls(parseStringArray(json.getJSONArray("bypassUrl")));
                    }
                    // For a value {"proxyUrl":["p1"],"reverseProxyBypass":true}, proxyUrls becomes
                    // [p1], enabled becomes true, and bypassUrls keeps its default.
                    return proxyFeature;
                } catch (Exception ex) {
                    Log.e(TAG, "JSON incorrectly formatted");
                }
            }
        }
        return null;
    }

    /**
     * Method for accessing the Proxy configuration.
     */
    public ProxyDetails getProxyConfig(ComponentConfigurations appConfig) {
        if (appConfig == null || appConfig.getComponentConfigurations() == null) {
            return null;
        }

        // Only the first configuration with a matching id is consulted: its parse result is
        // returned even when null, so later configurations with the same id are never read.
        for (ComponentConfiguration componentConfiguration : appConfig.getComponentConfigurations()) {
            // If the current configuration belongs to our app (ID = lite)
            if(COMPONENT_CONFIGURATION_ID.equalsIgnoreCase(componentConfiguration.getId())) {
                return parseProxyConfig(componentConfiguration.getComponentConfigParams());
            }
        }
        return null;
    }

    /**
     * Method for accessing the Filelist Cache configuration.
     *
     * @return true if File List Cache should be disabled
     */
    public boolean isFileListCacheDisabled(ComponentConfigurations appConfig) {

        if (appConfig == null || appConfig.getComponentConfigurations() == null) {
            return false;
        }

        for (ComponentConfiguration componentConfiguration : appConfig.getComponentConfigurations()) {

            // If the current configuration belongs to our App (ID = lite)
            // And if the property "DisableFileListCache" exists and set to 1 return true
            if (COMPONENT_CONFIGURATION_ID.equalsIgnoreCase(componentConfiguration.getId())) {
                // Unlike getProxyConfig, a matching configuration without this param does not end
                // the search; the loop moves on to any later configuration with the same id.
                ComponentConfigParams[] params = componentConfiguration.getComponentConfigParams();

                if (params != null) {
                    for (ComponentConfigParams param : params) {
                        if (COMPONENT_CONFIGURATION_DISABLE_CACHE_PARAM_NAME.equalsIgnoreCase(param.getComponentConfigParam().getName())) {
                            // The first matching param decides, and only the exact string "1"
                            // counts as disabled, so "true", " 1" or a null value give false.
                            return "1".equals(param.getComponentConfigParam().getValue());
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like isFileListCacheDisabled but reads AllowUnprotectedOpen, returning false by
     * default and true only when a matching configuration carries the exact value "1".
     */
    public boolean isUnprotectedOpenAllowed(ComponentConfigurations appConfig) {
        if (appConfig == null || appConfig.getComponentConfigurations() == null) {
            return false;
        }

        for (ComponentConfiguration componentConfiguration : appConfig.getComponentConfigurations()) {
            // If the current configuration belongs to our App (ID = lite)
            // And if the property "AllowUnprotectedOpen" exists and set to 1 return true
            if (COMPONENT_CONFIGURATION_ID.equalsIgnoreCase(componentConfiguration.getId())) {
                ComponentConfigParams[] params = componentConfiguration.getComponentConfigParams();

                if (params != null) {
                    for (ComponentConfigParams param : params) {
                        if (COMPONENT_CONFIGURATION_ALLOW_UNPROTECTED_OPEN_PARAM_NAME.equalsIgnoreCase(param.getComponentConfigParam().getName())) {
                            return "1".equals(param.getComponentConfigParam().getValue());
                        }
                    }
                }
            }
        }
        return false;
    }
}
