package com.norvotro.alligator.view.edit;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Animates a matrix value by value. Every step is written into the same matrix (the one given,
 * or a new one), so a view can draw with that matrix while the animation runs.
 */
public class MatrixEvaluator implements TypeEvaluator<Matrix> {
    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final Matrix matrix;

    public MatrixEvaluator() {
        this(new Matrix());
    }

    public MatrixEvaluator(Matrix reuse) {
        this.matrix = reuse;
    }

    @Override
    public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
        startValue.getValues(startValues);
        endValue.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            endValues[i] = startValues[i] + fraction * (endValues[i] - startValues[i]);
        }
        matrix.setValues(endValues);
        return matrix;
    }
}
