package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.TimePreferenceOption;
import com.elrinix.pco.models.plans.TimePreferenceOptions;

/**
 * Reads time preference options. Callers use only the id, which the base class reads.
 */
public class TimePreferenceOptionApiStreamParser extends BaseApiStreamParser<TimePreferenceOption, TimePreferenceOptions> {

    public TimePreferenceOptionApiStreamParser() {
        super(TimePreferenceOption.class, TimePreferenceOptions.class);
    }
}
