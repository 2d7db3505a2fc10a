package org.ixraro.numrecognition;

import java.io.File;

/**
 * The example: trains on the digit images of a folder, 0.png to 9.png, saves the network,
 * restores it and prints each number it reads in a picture, a line each.
 * Arguments: the digit folder and the picture.
 */
public class NumberRecognitionExample
{
    public static void main(String[] args) throws Exception
    {
        for (String number : recognize(args[0], args[1]))
        {
            System.out.println(number);
        }
        // ImageJ's image windows would keep the program running.
        System.exit(0);
    }

    static String[] recognize(String digitFolder, String picture) throws Exception
    {
        NumberCategory[] categories = new NumberCategory[10];
        for (int i = 0; i < categories.length; i++)
        {
            NumberImageProcessor digit = new NumberImageProcessor(new File(digitFolder, i + ".png").getPath());
            digit.to8Bit();
            digit.threshold(0, 128);
            categories[i] = new NumberCategory(digit.getBlobs().get(0), Category.values()[i]);
        }

        NumberNeuralNetworkTrainer trainer = new NumberNeuralNetworkTrainer(new NumberImageFeatureFactory(), new NeuralNetworkParameter(20, 10, 0.5, 0.3));
        File errorFile = File.createTempFile("errors", ".txt");
        File networkFile = File.createTempFile("network", ".ser");
        errorFile.deleteOnExit();
        networkFile.deleteOnExit();
        // The trainer wakes whoever waits on it when training ends.
        synchronized (trainer)
        {
            trainer.train(categories, errorFile.getPath(), 500);
            trainer.wait();
        }
        trainer.saveNeuralNetwork(networkFile.getPath());

        NumberNeuralNetworkRecognizer recognizer = new NumberNeuralNetworkRecognizer(networkFile.getPath(), new NumberImageFeatureFactory(), FeatureParameter.DEFAULT_FEATURE_PARAMETER);
        return recognizer.recognize(picture, 10);
    }
}
