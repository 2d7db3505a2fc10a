/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

import java.util.Random;

/** Joins every row of the layer before to every row of the layer after, with learned weights. */
public class FullSynapse extends Synapse
{
    private String name;
    SigmoidLayer inputLayer;
    SigmoidLayer outputLayer;
    /** weights[j][i] joins row i of the layer before to row j of the layer after. */
    private double[][] weights;
    private double[][] changes;

    public void setName(String name)
    {
        this.name = name;
    }

    /** Sizes the weights from the layers' rows, small and random, unless they fit already. */
    void prepare(Random random)
    {
        int rows = outputLayer.getRows();
        int columns = inputLayer.getRows();
        if (weights != null && weights.length == rows && (rows == 0 || weights[0].length == columns))
        {
            return;
        }
        weights = new double[rows][columns];
        changes = new double[rows][columns];
        for (int j = 0; j < rows; j++)
        {
            for (int i = 0; i < columns; i++)
            {
                weights[j][i] = (random.nextDouble() - 0.5) * 0.4;
            }
        }
    }

    public double[] forward(double[] pattern)
    {
        double[] net = new double[weights.length];
        for (int j = 0; j < weights.length; j++)
        {
            for (int i = 0; i < pattern.length; i++)
            {
                net[j] += weights[j][i] * pattern[i];
            }
        }
        double[] delta = outputLayer.forward(net);
        if (delta == null)
        {
            return null;
        }
        Monitor monitor = outputLayer.getMonitor();
        double[] gradient = new double[pattern.length];
        for (int j = 0; j < weights.length; j++)
        {
            for (int i = 0; i < pattern.length; i++)
            {
                gradient[i] += weights[j][i] * delta[j];
                changes[j][i] = -monitor.learningRate * delta[j] * pattern[i] + monitor.momentum * changes[j][i];
                weights[j][i] += changes[j][i];
            }
        }
        return gradient;
    }
}
