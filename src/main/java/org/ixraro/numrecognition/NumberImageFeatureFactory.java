package org.ixraro.numrecognition;

/**
 * Turns a digit image into the features the network reads.
 */
public class NumberImageFeatureFactory
{
    /**
     * Scale the binary image to the parameter's size and read one feature per
     * pixel, row by row: 1 for a black (0) pixel, 0 for any other.
     * @param numberImageProcessor A binary digit image. It is scaled in place.
     * @param featureParameter The size to scale to.
     * @return the features.
     */
    public NumberImageFeature makeFeature(NumberImageProcessor numberImageProcessor, FeatureParameter featureParameter)
    {
        numberImageProcessor.scale((double)featureParameter.width / numberImageProcessor.getWidth(),
                (double)featureParameter.height / numberImageProcessor.getHeight());
        int[] pixels = numberImageProcessor.getPixels();
        double[] features = new double[pixels.length];
        for(int i = 0; i < pixels.length; i++)
        {
            features[i] = (pixels[i] == 0) ? 1 : 0;
        }
        return new NumberImageFeature(features);
    }

    /**
     * Open the image, binarize it as the recognizer does and read the
     * features of its first blob.
     * @param fileName Image path.
     * @param featureParameter The size to scale to.
     * @return the features, or none when the image has no blob.
     */
    public NumberImageFeature makeFeature(String fileName, FeatureParameter featureParameter)
    {
        NumberImageProcessor numberImageProcessor = new NumberImageProcessor(fileName);
        numberImageProcessor.to8Bit();
        numberImageProcessor.threshold(0, 128);
        NumberImageProcessorList blobs = numberImageProcessor.getBlobs();
        if (blobs.size() == 0)
        {
            return new NumberImageFeature(new double[0]);
        }
        return makeFeature(blobs.get(0), featureParameter);
    }
}
