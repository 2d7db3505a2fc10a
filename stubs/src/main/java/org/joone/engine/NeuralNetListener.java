/*
 * Replacement of the Joone neural engine, written for this project (stubs/): no registry
 * serves the engine. Only what the library calls, computed for real.
 */
package org.joone.engine;

/** Told by a Monitor how its run goes. */
public interface NeuralNetListener
{
    void netStarted(NeuralNetEvent e);

    void cicleTerminated(NeuralNetEvent e);

    void errorChanged(NeuralNetEvent e);

    void netStopped(NeuralNetEvent e);

    void netStoppedError(NeuralNetEvent e, String error);
}
