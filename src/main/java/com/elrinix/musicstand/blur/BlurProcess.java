/*
 * Contract for producing a blurred bitmap from a bitmap and radius.
 */
package com.elrinix.musicstand.blur;

import android.graphics.Bitmap;

interface BlurProcess {
	public Bitmap blur(Bitmap bitmap, float blurRadius);
}
