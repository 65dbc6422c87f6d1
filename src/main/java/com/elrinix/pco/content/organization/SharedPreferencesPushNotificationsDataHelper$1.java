/*
 * A Gson TypeToken fixed at ArrayList<Object>, so Gson can recover that generic list type at
 * runtime.
 */
package com.elrinix.pco.content.organization;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class SharedPreferencesPushNotificationsDataHelper$1 extends TypeToken<ArrayList<Object>> {
        SharedPreferencesPushNotificationsDataHelper$1() {
        }
    }
