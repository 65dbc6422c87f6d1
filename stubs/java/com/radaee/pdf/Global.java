// Stand-in for the commercial PDF library's global set-up. The pages are rendered by PDFBox here,
// which needs no set-up.
package com.radaee.pdf;

import android.content.Context;

public class Global {

    /** Initializes the library; nothing to do with PDFBox. */
    public static void a(Context context) {
    }
}
