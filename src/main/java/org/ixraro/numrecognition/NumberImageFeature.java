package org.ixraro.numrecognition;

/**
 * The features of one digit image, the input of the network.
 */
public class NumberImageFeature
{
    private double[] features;

    public NumberImageFeature(double[] features)
    {
        this.features = features;
    }

    public double[] getFeatures()
    {
        return this.features;
    }
}
