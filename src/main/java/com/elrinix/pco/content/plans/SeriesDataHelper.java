/*
 * Reads one Series by id and saves one Series with a caller-held list of ContentProviderOperation
 * entries.
 */
package com.elrinix.pco.content.plans;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.elrinix.pco.models.plans.Series;

import java.util.ArrayList;

public interface SeriesDataHelper {

    Series getSeries(int seriesId, Context context);

    void saveSeries(Series series, ArrayList<ContentProviderOperation> operations, Context context);
}
