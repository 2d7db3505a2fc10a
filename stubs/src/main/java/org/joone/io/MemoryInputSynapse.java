/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.io;

/** A data source over an array of rows. */
public class MemoryInputSynapse extends StreamInputSynapse
{
    private double[][] inputArray;

    public void setInputArray(double[][] inputArray)
    {
        this.inputArray = inputArray;
    }

    protected double[][] rows()
    {
        return inputArray;
    }
}
