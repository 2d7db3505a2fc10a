/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.io;

import java.util.concurrent.LinkedBlockingQueue;

import org.joone.engine.Synapse;

/** A data sink in memory: keeps each pattern it gets until it is taken. */
public class MemoryOutputSynapse extends Synapse
{
    private final LinkedBlockingQueue<double[]> patterns = new LinkedBlockingQueue<>();

    public double[] forward(double[] pattern)
    {
        patterns.add(pattern.clone());
        return null;
    }

    /** Waits for the next pattern and returns it. */
    public double[] getNextPattern()
    {
        try
        {
            return patterns.take();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
