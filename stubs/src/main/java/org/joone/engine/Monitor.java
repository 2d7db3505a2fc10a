/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the started layers that share it: each cycle passes every training pattern forward from
 * the first layer and, with learning on, back-propagates the teacher's error.
 */
public class Monitor implements Serializable
{
    double learningRate;
    double momentum;
    private int totCicles;
    private int trainingPatterns;
    private boolean learning;
    private int currentCicle;
    private int currentPattern;
    private double globalError;
    private double squares;
    private int values;
    private final List<SigmoidLayer> layers = new ArrayList<>();
    private transient List<NeuralNetListener> listeners;
    private transient Thread thread;
    private transient volatile boolean running;

    public void setLearningRate(double learningRate)
    {
        this.learningRate = learningRate;
    }

    public void setMomentum(double momentum)
    {
        this.momentum = momentum;
    }

    public void setTotCicles(int totCicles)
    {
        this.totCicles = totCicles;
    }

    public void setTrainingPatterns(int trainingPatterns)
    {
        this.trainingPatterns = trainingPatterns;
    }

    public void setLearning(boolean learning)
    {
        this.learning = learning;
    }

    public boolean isLearning()
    {
        return learning;
    }

    /** The cycles of the run still to go. */
    public int getCurrentCicle()
    {
        return currentCicle;
    }

    /** The index, from 0, of the pattern passing forward. */
    public int getCurrentPattern()
    {
        return currentPattern;
    }

    /** The RMS error of the last cycle. */
    public double getGlobalError()
    {
        return globalError;
    }

    /** Adds a pattern's squared error over its values to the cycle's error. */
    public void addError(double squares, int values)
    {
        this.squares += squares;
        this.values += values;
    }

    public void addNeuralNetListener(NeuralNetListener listener)
    {
        listeners().add(listener);
    }

    public void removeAllListeners()
    {
        listeners().clear();
    }

    private List<NeuralNetListener> listeners()
    {
        if (listeners == null)
        {
            listeners = new CopyOnWriteArrayList<>();
        }
        return listeners;
    }

    void start(SigmoidLayer layer)
    {
        if (!layers.contains(layer))
        {
            layers.add(layer);
        }
    }

    void stop(SigmoidLayer layer)
    {
        layers.remove(layer);
    }

    /** Starts a run on a thread of its own, once the run before has ended, and returns at once. */
    public void Go()
    {
        join();
        List<SigmoidLayer> run = new ArrayList<>(layers);
        running = true;
        thread = new Thread(() -> run(run), "Monitor");
        thread.start();
    }

    /** Ends the run after the pattern passing forward. */
    public void Stop()
    {
        running = false;
    }

    void join()
    {
        try
        {
            if (thread != null)
            {
                thread.join();
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private void run(List<SigmoidLayer> run)
    {
        NeuralNetEvent event = new NeuralNetEvent(this);
        for (NeuralNetListener listener : listeners())
        {
            listener.netStarted(event);
        }
        String error = null;
        try
        {
            SigmoidLayer first = null;
            Random random = new Random();
            for (SigmoidLayer layer : run)
            {
                layer.prepare(random);
                if (first == null && layer.isFirst())
                {
                    first = layer;
                }
            }
            if (first == null)
            {
                throw new IllegalStateException("no started layer takes the input");
            }
            for (currentCicle = totCicles; currentCicle > 0 && running; )
            {
                squares = 0;
                values = 0;
                for (currentPattern = 0; currentPattern < trainingPatterns && running; currentPattern++)
                {
                    first.forward(first.input(currentPattern));
                }
                currentCicle--;
                globalError = (values == 0) ? 0 : Math.sqrt(squares / values);
                for (SigmoidLayer layer : run)
                {
                    for (Synapse synapse : layer.getOutputs())
                    {
                        synapse.cycleEnded(globalError);
                    }
                }
                for (NeuralNetListener listener : listeners())
                {
                    listener.cicleTerminated(event);
                    listener.errorChanged(event);
                }
            }
        }
        catch (RuntimeException e)
        {
            error = (e.getMessage() == null) ? e.toString() : e.getMessage();
        }
        for (SigmoidLayer layer : run)
        {
            for (Synapse synapse : layer.getOutputs())
            {
                synapse.runEnded();
            }
        }
        running = false;
        for (NeuralNetListener listener : listeners())
        {
            if (error == null)
            {
                listener.netStopped(event);
            }
            else
            {
                listener.netStoppedError(event, error);
            }
        }
    }
}
