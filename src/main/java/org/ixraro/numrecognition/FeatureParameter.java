package org.ixraro.numrecognition;

/**
 * The size, in pixels, that each digit image is scaled to before its
 * features are read.
 */
public class FeatureParameter
{
    /** The size the trainer always uses: small, yet it keeps digits apart. **/
    public static final FeatureParameter DEFAULT_FEATURE_PARAMETER = new FeatureParameter(10, 14);

    public int width;
    public int height;

    public FeatureParameter(int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
