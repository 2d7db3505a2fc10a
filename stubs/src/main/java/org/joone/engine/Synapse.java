/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

import java.io.Serializable;

/** What joins a layer to a data source, to another layer or to a data sink. */
public abstract class Synapse implements Serializable
{
    /** The pattern this synapse gives its layer for the pattern of the run at index, or null. */
    public double[] input(int index)
    {
        return null;
    }

    /** Takes a layer's output; returns the error gradient by that output, or null when none. */
    public double[] forward(double[] pattern)
    {
        return null;
    }

    /** Called by the monitor after each cycle of a run. */
    public void cycleEnded(double globalError)
    {
    }

    /** Called by the monitor when a run ends. */
    public void runEnded()
    {
    }
}
