/* Stand-in for Yandex Metrica: the served SDK refuses the app's key and would send traffic off this machine. Nothing is sent. */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public class YandexMetrica {
    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }
}
