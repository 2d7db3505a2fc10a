/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.io;

import org.joone.engine.Synapse;

/** A data source: gives the selected columns of each selected row of its data as a pattern. */
public abstract class StreamInputSynapse extends Synapse
{
    private String advancedColumnSelector;
    private int firstRow = 1;
    private int lastRow;

    /** Columns "a-b", from 1: each pattern holds the columns a to b of its row. */
    public void setAdvancedColumnSelector(String advancedColumnSelector)
    {
        this.advancedColumnSelector = advancedColumnSelector;
    }

    /** The first row, from 1. */
    public void setFirstRow(int firstRow)
    {
        this.firstRow = firstRow;
    }

    /** The last row, from 1; 0 means the last row of the data. */
    public void setLastRow(int lastRow)
    {
        this.lastRow = lastRow;
    }

    /** The rows of the data. */
    protected abstract double[][] rows();

    public double[] input(int index)
    {
        double[][] rows = rows();
        int last = (lastRow == 0) ? rows.length : lastRow;
        int row = firstRow + index;
        if (row > last || row > rows.length)
        {
            throw new IllegalStateException("row " + row + " is past the last row " + Math.min(last, rows.length));
        }
        String[] range = advancedColumnSelector.split("-");
        int from = Integer.parseInt(range[0].trim());
        int to = (range.length > 1) ? Integer.parseInt(range[1].trim()) : from;
        double[] pattern = new double[to - from + 1];
        for (int column = from; column <= to; column++)
        {
            if (column < 1 || column > rows[row - 1].length)
            {
                throw new IllegalStateException("column " + column + " is not in row " + row + ", which has " + rows[row - 1].length + " columns");
            }
            pattern[column - from] = rows[row - 1][column - 1];
        }
        return pattern;
    }
}
