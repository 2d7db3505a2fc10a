/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.io;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.joone.engine.Synapse;

/** A data sink: writes each pattern it gets as a line of ';'-separated values, the file made anew each run. */
public class FileOutputSynapse extends Synapse
{
    private String fileName;
    private transient PrintStream out;

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public double[] forward(double[] pattern)
    {
        if (out == null)
        {
            try
            {
                out = new PrintStream(new FileOutputStream(fileName));
            }
            catch (FileNotFoundException e)
            {
                throw new IllegalStateException("cannot write " + fileName + ": " + e.getMessage());
            }
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < pattern.length; i++)
        {
            line.append(i == 0 ? "" : ";").append(pattern[i]);
        }
        out.println(line);
        out.flush();
        return null;
    }

    public void runEnded()
    {
        if (out != null)
        {
            out.close();
            out = null;
        }
    }
}
