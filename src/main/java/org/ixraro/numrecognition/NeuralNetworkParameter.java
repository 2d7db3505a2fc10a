package org.ixraro.numrecognition;

/**
 * The sizes and learning settings of the network that NumberNeuralNetworkTrainer builds.
 */
public class NeuralNetworkParameter
{
    /** Rows of the hidden layer. **/
    public int numHidden;
    /** Rows of the output layer, one per digit. **/
    public int numOutput;
    public double learningRate;
    public double momentum;

    public NeuralNetworkParameter(int numHidden, int numOutput, double learningRate, double momentum)
    {
        this.numHidden = numHidden;
        this.numOutput = numOutput;
        this.learningRate = learningRate;
        this.momentum = momentum;
    }
}
