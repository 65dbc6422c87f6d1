// Stand-in for the commercial PDF library's render matrix: maps PDF user space (y up) to bitmap
// pixels as x' = sx * x + dx, y' = sy * y + dy.
package com.radaee.pdf;

public class Matrix {

    final float sx;
    final float sy;
    final float dx;
    final float dy;

    public Matrix(float sx, float sy, float dx, float dy) {
        this.sx = sx;
        this.sy = sy;
        this.dx = dx;
        this.dy = dy;
    }

    /** Destroys the matrix; it holds no native memory here. */
    public void a() {
    }
}
