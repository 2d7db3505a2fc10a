/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

import java.util.EventObject;

/** An event of a run; its source is the Monitor. */
public class NeuralNetEvent extends EventObject
{
    public NeuralNetEvent(Monitor source)
    {
        super(source);
    }
}
