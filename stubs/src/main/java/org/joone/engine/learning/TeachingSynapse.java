/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine.learning;

import java.util.ArrayList;
import java.util.List;

import org.joone.engine.Monitor;
import org.joone.engine.Synapse;
import org.joone.io.FileOutputSynapse;
import org.joone.io.StreamInputSynapse;

/**
 * Compares the output layer's pattern with the desired one and sends the error back while the
 * monitor learns; writes each cycle's RMS error to its result synapses.
 */
public class TeachingSynapse extends Synapse
{
    private Monitor monitor;
    private StreamInputSynapse desired;
    private final List<FileOutputSynapse> results = new ArrayList<>();

    public void setMonitor(Monitor monitor)
    {
        this.monitor = monitor;
    }

    public void setDesired(StreamInputSynapse desired)
    {
        this.desired = desired;
    }

    public void addResultSynapse(FileOutputSynapse result)
    {
        results.add(result);
    }

    public double[] forward(double[] pattern)
    {
        double[] target = desired.input(monitor.getCurrentPattern());
        if (target.length != pattern.length)
        {
            throw new IllegalStateException("the desired pattern has " + target.length + " columns, the output " + pattern.length + " rows");
        }
        double[] error = new double[pattern.length];
        double squares = 0;
        for (int i = 0; i < pattern.length; i++)
        {
            error[i] = pattern[i] - target[i];
            squares += error[i] * error[i];
        }
        monitor.addError(squares, pattern.length);
        return monitor.isLearning() ? error : null;
    }

    public void cycleEnded(double globalError)
    {
        for (FileOutputSynapse result : results)
        {
            result.forward(new double[] {globalError});
        }
    }

    public void runEnded()
    {
        for (FileOutputSynapse result : results)
        {
            result.runEnded();
        }
    }
}
