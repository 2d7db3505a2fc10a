/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** A layer whose rows each output 1 / (1 + e^-(input + bias)). */
public class SigmoidLayer implements Serializable
{
    private String layerName;
    private int rows;
    private double[] bias;
    private double[] biasChanges;
    private final List<Synapse> inputs = new ArrayList<>();
    private final List<Synapse> outputs = new ArrayList<>();
    private Monitor monitor;

    public void setLayerName(String layerName)
    {
        this.layerName = layerName;
    }

    public void setRows(int rows)
    {
        this.rows = rows;
    }

    public int getRows()
    {
        return rows;
    }

    public void addInputSynapse(Synapse synapse)
    {
        inputs.add(synapse);
        if (synapse instanceof FullSynapse)
        {
            ((FullSynapse) synapse).outputLayer = this;
        }
    }

    public void addOutputSynapse(Synapse synapse)
    {
        outputs.add(synapse);
        if (synapse instanceof FullSynapse)
        {
            ((FullSynapse) synapse).inputLayer = this;
        }
    }

    public void removeAllInputs()
    {
        inputs.clear();
    }

    public void removeAllOutputs()
    {
        outputs.clear();
    }

    public void setMonitor(Monitor monitor)
    {
        this.monitor = monitor;
    }

    public Monitor getMonitor()
    {
        return monitor;
    }

    /** Takes part in the monitor's next run. */
    public void start()
    {
        monitor.start(this);
    }

    /** Takes no part in the monitor's next run. */
    public void stop()
    {
        monitor.stop(this);
    }

    /** Waits until the monitor's run ends. */
    public void join()
    {
        monitor.join();
    }

    List<Synapse> getOutputs()
    {
        return outputs;
    }

    /** Sizes the biases and the weights going out from the rows, unless they fit already. */
    void prepare(Random random)
    {
        if (bias == null || bias.length != rows)
        {
            bias = new double[rows];
            biasChanges = new double[rows];
            for (int i = 0; i < rows; i++)
            {
                bias[i] = (random.nextDouble() - 0.5) * 0.4;
            }
        }
        for (Synapse synapse : outputs)
        {
            if (synapse instanceof FullSynapse)
            {
                ((FullSynapse) synapse).prepare(random);
            }
        }
    }

    /** True when no other layer feeds this one. */
    boolean isFirst()
    {
        for (Synapse synapse : inputs)
        {
            if (synapse instanceof FullSynapse)
            {
                return false;
            }
        }
        return true;
    }

    /** The sum of what the data sources give this layer for the pattern at index. */
    double[] input(int index)
    {
        double[] net = new double[rows];
        for (Synapse synapse : inputs)
        {
            double[] pattern = synapse.input(index);
            if (pattern == null)
            {
                continue;
            }
            if (pattern.length != rows)
            {
                throw new IllegalStateException("layer " + layerName + " has " + rows + " rows, its input " + pattern.length + " columns");
            }
            for (int i = 0; i < rows; i++)
            {
                net[i] += pattern[i];
            }
        }
        return net;
    }

    /**
     * Outputs the rows for the input net and hands them on. Returns the error gradient by the
     * input, after learning from it, or null when nothing sent an error back.
     */
    double[] forward(double[] net)
    {
        double[] out = new double[rows];
        for (int i = 0; i < rows; i++)
        {
            out[i] = 1 / (1 + Math.exp(-(net[i] + bias[i])));
        }
        double[] gradient = null;
        for (Synapse synapse : outputs)
        {
            double[] g = synapse.forward(out);
            if (g == null)
            {
                continue;
            }
            if (gradient == null)
            {
                gradient = new double[rows];
            }
            for (int i = 0; i < rows; i++)
            {
                gradient[i] += g[i];
            }
        }
        if (gradient == null)
        {
            return null;
        }
        double[] delta = new double[rows];
        for (int i = 0; i < rows; i++)
        {
            delta[i] = gradient[i] * out[i] * (1 - out[i]);
            biasChanges[i] = -monitor.learningRate * delta[i] + monitor.momentum * biasChanges[i];
            bias[i] += biasChanges[i];
        }
        return delta;
    }
}
