package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.plans.Layout;
import com.elrinix.pco.models.plans.Layouts;

/**
 * Reads plan item layouts. Callers use only the id, a String, which the base class reads.
 */
public class LayoutApiStreamParser extends BaseApiStreamParser<Layout, Layouts> {

    public LayoutApiStreamParser() {
        super(Layout.class, Layouts.class);
    }
}
