/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** A data source over a text file: one row a line, its values separated by ';'. */
public class FileInputSynapse extends StreamInputSynapse
{
    private String fileName;
    private transient double[][] rows;

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
        this.rows = null;
    }

    protected double[][] rows()
    {
        if (rows == null)
        {
            List<double[]> read = new ArrayList<>();
            try
            {
                for (String line : Files.readAllLines(Paths.get(fileName)))
                {
                    if (line.trim().isEmpty())
                    {
                        continue;
                    }
                    String[] values = line.split(";");
                    double[] row = new double[values.length];
                    for (int i = 0; i < values.length; i++)
                    {
                        row[i] = Double.parseDouble(values[i].trim());
                    }
                    read.add(row);
                }
            }
            catch (IOException e)
            {
                throw new IllegalStateException("cannot read " + fileName + ": " + e);
            }
            rows = read.toArray(new double[0][]);
        }
        return rows;
    }
}
