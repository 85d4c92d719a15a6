/*
 * Callbacks delivering weather entries as a list of key-value maps, or an error string.
 */
package com.brivotra.minicourse.api;

import java.util.List;
import java.util.Map;

public interface OnWeatherListener {
    void onSuccess(List<Map<String, Object>> weathers);

    void onError(String ErrorString);
}
