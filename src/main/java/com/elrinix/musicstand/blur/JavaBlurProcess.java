package com.elrinix.musicstand.blur;

import android.graphics.Bitmap;

/**
 * Stack blur in plain Java: a horizontal then a vertical pass, where each pixel becomes the
 * average of its neighbours within the radius, weighted by radius + 1 - distance. Edges repeat the
 * border pixel. All four ARGB channels are blurred.
 */
class JavaBlurProcess implements BlurProcess {

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);

        int r = (int) radius;
        if (r >= 1) {
            int[] line = new int[Math.max(width, height)];
            for (int y = 0; y < height; y++) {
                blurLine(pixels, line, y * width, 1, width, r);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pixels, line, x, width, height, r);
            }
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Blurs the n pixels at start, start + stride, ... in place. The window sum moves one pixel
     * at a time: the left half (up to the centre) loses one weight, the right half gains one.
     */
    private static void blurLine(int[] pixels, int[] line, int start, int stride, int n, int r) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * stride];
        }
        int divisor = (r + 1) * (r + 1);
        int[] sum = new int[4];
        int[] sumOut = new int[4];
        int[] sumIn = new int[4];
        for (int i = -r; i <= r; i++) {
            int pixel = line[clamp(i, n)];
            int weight = r + 1 - Math.abs(i);
            for (int c = 0; c < 4; c++) {
                int value = channel(pixel, c);
                sum[c] += weight * value;
                if (i <= 0) {
                    sumOut[c] += value;
                } else {
                    sumIn[c] += value;
                }
            }
        }
        for (int x = 0; x < n; x++) {
            int result = 0;
            for (int c = 0; c < 4; c++) {
                result |= (sum[c] / divisor) << (c * 8);
            }
            pixels[start + x * stride] = result;

            int leaving = line[clamp(x - r, n)];
            int next = line[clamp(x + 1, n)];
            int entering = line[clamp(x + r + 1, n)];
            for (int c = 0; c < 4; c++) {
                sum[c] += sumIn[c] + channel(entering, c) - sumOut[c];
                sumOut[c] += channel(next, c) - channel(leaving, c);
                sumIn[c] += channel(entering, c) - channel(next, c);
            }
        }
    }

    private static int channel(int pixel, int c) {
        return (pixel >>> (c * 8)) & 0xff;
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
