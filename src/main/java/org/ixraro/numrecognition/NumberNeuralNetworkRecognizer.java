/*
 * Loads a trained three-layer sigmoid network from a serialized file and uses it to classify digit
 * images. Each image, or each blob cut from a larger image, goes through the feature factory and
 * is fitted to the input layer's row count. It is then pushed through runNetwork as one pattern,
 * and the index of the largest output is the answer. The layers and their shared monitor are
 * reused across calls, so runNetwork detaches the previous call's synapses and waits for the layer
 * threads before it returns.
 */
package org.ixraro.numrecognition;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

import org.joone.engine.Monitor;
import org.joone.engine.SigmoidLayer;
import org.joone.io.MemoryInputSynapse;
import org.joone.io.MemoryOutputSynapse;

public class NumberNeuralNetworkRecognizer  {
    private SigmoidLayer input;
    private SigmoidLayer hidden;
    private SigmoidLayer output;
    private NumberImageFeatureFactory featureFactory;
    private FeatureParameter featureParameter;

    Monitor monitor;

    /**
     * Throws IllegalArgumentException when the file cannot be restored; the feature settings given
     * here apply to every later recognition.
     */
    public NumberNeuralNetworkRecognizer(String neuralNetworkFileName, NumberImageFeatureFactory featureFactory, FeatureParameter featureParameter)
    {
        if (!this.restoreNeuralNetwork(neuralNetworkFileName))
        {
            throw new IllegalArgumentException("Cannot restore the network from " + neuralNetworkFileName);
        }
        this.featureFactory = featureFactory;
        this.featureParameter = featureParameter;
    }

    /**
     * Reads the layers in the order input, hidden, output, the same order in which the trainer's
     * saveNeuralNetwork writes them. Any failure, whether I/O, a missing class or a wrong cast, is
     * printed and reported as false.
     */
    private boolean restoreNeuralNetwork(String fileName) {
        try (FileInputStream stream = new FileInputStream(fileName);
             ObjectInputStream inp = new ObjectInputStream(stream)) {
            input = (SigmoidLayer) inp.readObject();
            hidden = (SigmoidLayer) inp.readObject();
            output = (SigmoidLayer) inp.readObject();

            this.monitor = input.getMonitor();
            return true;
        }
        catch (Exception excp) {
            excp.printStackTrace();
            return false;
        }
    }

    public int getInputRows() {
        return this.input.getRows();
    }

    /**
     * Returns the digit as the index of the strongest output, or -1 when the factory yields no
     * features.
     */
    public int recognize(NumberImageProcessor numberImageProcessor) {
        NumberImageFeature numberImageFeature = this.featureFactory.makeFeature(numberImageProcessor, this.featureParameter);
        double[] features = numberImageFeature.getFeatures();

        int numOfInput = this.getInputRows();

        if (features.length == 0)
        {
            return -1;
        }

        double[][] inputArray = new double[1][numOfInput];
        // Copies at most numOfInput values, so a longer vector is cut at its end and a shorter one
        // leaves the remaining cells at their default 0.
        System.arraycopy(features, 0, inputArray[0], 0, Math.min(numOfInput, features.length));

        if ((numOfInput) > features.length)
        {
            // Say, input layer rows = 50. features.length = 40;
            // 10 dots will be used to "0" padding
            for (int i = features.length; i < numOfInput; i++)
            {
                inputArray[0][i] = 0;
            }

            System.out.println("Feature being 0 padding");
        }
        else if (numOfInput < features.length)
        {
            // Say, input layer rows = 50. features.length = 60;
            // 10 dots will be discarded
            System.out.println("Feature being discarded");
        }

        double[] result = runNetwork(numOfInput, inputArray);

        double max = result[0];
        int maxIndex = 0;

        // The strict comparison keeps the first index on a tie: outputs {0.2, 0.9, 0.9} give 1.
        for (int i = 1; i < result.length; i++)
        {
            if (result[i] > max)
            {
                max = result[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Returns one string per group from getSortedBlobs, each the concatenation of the digits
     * recognized in that group's order. A group whose digits give 4 then 2 becomes "42", and a
     * digit with no features adds "-1".
     */
    public String[] recognize(String fileName, int maxXDistanceOfNextDigit) {
        NumberImageProcessor numberImageProcessor = new NumberImageProcessor(fileName);

        // convert to 8 bit
        numberImageProcessor.to8Bit();

        numberImageProcessor.threshold(0, 128);

        List list = numberImageProcessor.getSortedBlobs(maxXDistanceOfNextDigit);

        String[] s = new String[list.size()];

        // Strings are immutable, so each concatenation below makes a new string and the shared
        // empty instance is never changed.
        Arrays.fill(s, new String());
        
        for (int i = 0; i < list.size(); i++) {
            NumberImageProcessorList numberImageProcessorList = (NumberImageProcessorList)list.get(i);
            
            for (int j = 0; j < numberImageProcessorList.size(); j++) {
                NumberImageProcessor digit = numberImageProcessorList.get(j);
                
                s[i] = s[i] + (recognize(digit));
            }
        }
        
        return s;
    }

    /**
     * Same steps as recognize(NumberImageProcessor), except that the factory builds the features
     * straight from the image file.
     */
    public int recognize(String fileName) {
        NumberImageFeature numberImageFeature = this.featureFactory.makeFeature(fileName, this.featureParameter);
        double[] features = numberImageFeature.getFeatures();

        int numOfInput = this.getInputRows();

        if (features.length == 0)
        {
            return -1;
        }

        double[][] inputArray = new double[1][numOfInput];
        System.arraycopy(features, 0, inputArray[0], 0, Math.min(numOfInput, features.length));

        if ((numOfInput) > features.length)
        {
            // Say, input layer rows = 50. features.length = 40;
            // 10 dots will be used to "0" padding
            for (int i = features.length; i < numOfInput; i++)
            {
                inputArray[0][i] = 0;
            }

            System.out.println("Feature being 0 padding");
        }
        else if (numOfInput < features.length)
        {
            // Say, input layer rows = 50. features.length = 60;
            // 10 dots will be discarded
            System.out.println("Feature being discarded");
        }

        double[] result = runNetwork(numOfInput, inputArray);

        double max = result[0];
        int maxIndex = 0;

        for (int i = 1; i < result.length; i++)
        {
            if (result[i] > max)
            {
                max = result[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }

    /**
     * Runs one forward pass with learning off and returns the output layer's values for the single
     * row of inputArray.
     */
    public double[] runNetwork(int numOfInput, double[][] inputArray) {
        // Clears the synapses left by the previous call; without this, each call would attach one
        // more input and output synapse to the same layers.
        input.removeAllInputs();
        output.removeAllOutputs();

        monitor.setTotCicles(1);
        monitor.removeAllListeners();
        monitor.setTrainingPatterns(inputArray.length);
        monitor.setLearning(false);

        MemoryInputSynapse memInp = new MemoryInputSynapse();
        // Columns are 1-based, so with 50 input rows "1-50" selects the whole row.
        memInp.setAdvancedColumnSelector("1-" + numOfInput);
        memInp.setInputArray(inputArray);
        memInp.setFirstRow(1);
        memInp.setLastRow(0);
        input.addInputSynapse(memInp);

        MemoryOutputSynapse memOut = new MemoryOutputSynapse();
        output.addOutputSynapse(memOut);

        // Each layer runs on its own thread, so all three are started before the monitor's Go.
        input.start();
        hidden.start();
        output.start();

        monitor.Go();
        double[] tmp = memOut.getNextPattern();
        monitor.Stop();
        output.stop();
        hidden.stop();
        input.stop();

        // Waiting for the threads to end leaves idle layers for the next call to reattach synapses
        // to.
        output.join();
        hidden.join();
        input.join();

        return tmp;
    }

}
