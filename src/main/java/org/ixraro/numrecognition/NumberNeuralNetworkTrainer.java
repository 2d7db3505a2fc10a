/*
 * Builds and trains a three-layer sigmoid network for digit classification and saves it for the
 * recognizer. The training data is a matrix in which each row holds one sample's zero-padded
 * features followed by ten one-hot target columns. train feeds the feature columns to the input
 * layer and the target columns to a teaching synapse, either from memory or from the
 * semicolon-separated file GenerateTraingDataFile writes. All layers share one monitor that drives
 * learning, and the trainer listens to it, printing progress and waking waiting threads when the
 * run stops. The input layer's row count is set only inside train, so a network saved before
 * training has an input layer of 0 rows.
 */
package org.ixraro.numrecognition;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.joone.engine.FullSynapse;
import org.joone.engine.Monitor;
import org.joone.engine.NeuralNetEvent;
import org.joone.engine.NeuralNetListener;
import org.joone.engine.SigmoidLayer;
import org.joone.engine.learning.TeachingSynapse;
import org.joone.io.FileInputSynapse;
import org.joone.io.FileOutputSynapse;
import org.joone.io.MemoryInputSynapse;

public class NumberNeuralNetworkTrainer implements NeuralNetListener {
    private SigmoidLayer input;
    private SigmoidLayer hidden;
    private SigmoidLayer output;
    private TeachingSynapse trainer;
    private FullSynapse t1;
    private FullSynapse t2;
    /**
     * Shared by all three layers; holds the learning rate and momentum, plus the pattern and cycle
     * counts each train call sets.
     */
    private Monitor monitor;
    private NumberImageFeatureFactory featureFactory;

    /**
     * Wires input to hidden to output through the fully connected synapses IH and HO. The input
     * row count starts at 0 because it depends on the longest feature vector, which only train
     * knows.
     */
    public NumberNeuralNetworkTrainer(NumberImageFeatureFactory featureFactory, NeuralNetworkParameter neuralNetworkParameter)
    {
        input = new SigmoidLayer();
        hidden = new SigmoidLayer();
        output = new SigmoidLayer();

        input.setLayerName("input");
        hidden.setLayerName("hidden");
        output.setLayerName("output");

        input.setRows(0);
        hidden.setRows(neuralNetworkParameter.numHidden);
        // Both training paths supply ten target columns per pattern, so the teaching synapse's
        // desired data matches an output layer of 10 rows.
        output.setRows(neuralNetworkParameter.numOutput);

        FullSynapse synapse_IH = new FullSynapse();
        FullSynapse synapse_HO = new FullSynapse();

        synapse_IH.setName("IH");
        synapse_HO.setName("HO");

        input.addOutputSynapse(synapse_IH);
        hidden.addInputSynapse(synapse_IH);
        hidden.addOutputSynapse(synapse_HO);
        output.addInputSynapse(synapse_HO);

        monitor = new Monitor();
        monitor.setLearningRate(neuralNetworkParameter.learningRate);
        monitor.setMomentum(neuralNetworkParameter.momentum);
        input.setMonitor(monitor);
        hidden.setMonitor(monitor);
        output.setMonitor(monitor);

        // netStopped and netStoppedError call notifyAll on this object, so a caller can wait on
        // the trainer until training ends.
        monitor.addNeuralNetListener(this);

        this.featureFactory = featureFactory;
    }

    /**
     * Builds the training matrix in memory and starts learning for totCicles cycles; the end of
     * the run is reported through netStopped or netStoppedError. Every sample uses the default
     * feature parameter, so the recognizer needs parameters that produce features of the same
     * layout.
     */
    public void train(NumberCategory[] numberCategory, String errorOutputFile, int totCicles) {

        double[][] tmpFeatures = new double[numberCategory.length][];
        int maxLength = -1;

        for (int i = 0; i < numberCategory.length; i++)
        {
            NumberImageProcessor numberImageProcessor = numberCategory[i].getNumberImageProcessor();
            NumberImageFeature numberImageFeature = this.featureFactory.makeFeature(numberImageProcessor, FeatureParameter.DEFAULT_FEATURE_PARAMETER);
            tmpFeatures[i] = numberImageFeature.getFeatures();
            // maxLength becomes the length of the longest feature vector, which is the input width
            // for every sample.
            if (tmpFeatures[i].length > maxLength)
            {
                maxLength = tmpFeatures[i].length;
            }
        }

        // With maxLength 40, columns 0 to 39 hold features and columns 40 to 49 hold the targets.
        double[][] inputArray = new double[numberCategory.length][maxLength + 10];

        for (int i = 0; i < numberCategory.length; i++)
        {
            // Copy the features from 0 to tmpFeatures[i].length - 1
            System.arraycopy(tmpFeatures[i], 0, inputArray[i], 0, tmpFeatures[i].length);
            // Perform "0" padding, until maxLength - 1
            for (int j = tmpFeatures[i].length; j < maxLength; j++)
            {
                inputArray[i][j] = 0F;
            }

            // Output value only
            Arrays.fill(inputArray[i], maxLength, maxLength + 10, 0);

            // With maxLength 40, category THREE sets column 43, which the 1-based selector "41-50"
            // reads as its fourth value. A category other than ZERO to NINE leaves all ten targets
            // at 0.
            if (numberCategory[i].getCategory() == Category.ZERO)
            {
                inputArray[i][maxLength] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.ONE)
            {
                inputArray[i][maxLength + 1] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.TWO)
            {
                inputArray[i][maxLength + 2] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.THREE)
            {
                inputArray[i][maxLength + 3] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.FOUR)
            {
                inputArray[i][maxLength + 4] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.FIVE)
            {
                inputArray[i][maxLength + 5] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.SIX)
            {
                inputArray[i][maxLength + 6] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.SEVEN)
            {
                inputArray[i][maxLength + 7] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.EIGHT)
            {
                inputArray[i][maxLength + 8] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.NINE)
            {
                inputArray[i][maxLength + 9] = 1F;
            }
        }

        MemoryInputSynapse memInp = new MemoryInputSynapse();
        System.out.println("Input advanced columm selector is " + "1-" + maxLength);
        // This range covers exactly the feature columns, so the targets never reach the input
        // layer.
        memInp.setAdvancedColumnSelector("1-" + maxLength);
        memInp.setInputArray(inputArray);
        memInp.setFirstRow(1);
        memInp.setLastRow(0);
        input.addInputSynapse(memInp);

        TeachingSynapse trainer = new TeachingSynapse();
        trainer.setMonitor(monitor);

        MemoryInputSynapse samples = new MemoryInputSynapse();
        samples.setInputArray(inputArray);
        System.out.println("Trainer advanced columm selector is " + (maxLength + 1) + "-" + (maxLength + 10));
        // With maxLength 40 this is "41-50", the ten target columns of the same array.
        samples.setAdvancedColumnSelector("" + (maxLength + 1) + "-" + (maxLength + 10));
        samples.setFirstRow(1);
        samples.setLastRow(0);
        trainer.setDesired(samples);

        FileOutputSynapse error = new FileOutputSynapse();
        error.setFileName(errorOutputFile);
        // The teaching synapse writes its error results through this synapse to errorOutputFile.
        trainer.addResultSynapse(error);

        output.addOutputSynapse(trainer);

        // Set just before the layers start, once maxLength is known.
        this.input.setRows(maxLength);
        input.start();
        hidden.start();
        output.start();

        System.out.println("Training patterns is " + numberCategory.length);

        // One pattern per sample row.
        monitor.setTrainingPatterns(numberCategory.length);
        monitor.setTotCicles(totCicles);
        monitor.setLearning(true);
        monitor.Go();
    }

    /**
     * Writes the matrix that train builds in memory to a text file, one sample per line. It
     * returns maxLength, which is the numOfInputRow for the file-based train, while the line
     * count, numberCategory.length, is its numOfPattern. It returns 0 if the file cannot be
     * opened.
     */
    public int GenerateTraingDataFile(NumberCategory[] numberCategory, String trainingDataFileName) {
        FileOutputStream out = null;


        try {
            out = new FileOutputStream(trainingDataFileName);
        } catch (FileNotFoundException exp) {
            exp.printStackTrace();
            return 0;
        }

        PrintStream printer = new PrintStream(out);

        double[][] tmpFeatures = new double[numberCategory.length][];
        int maxLength = -1;

        for (int i = 0; i < numberCategory.length; i++)
        {
            NumberImageProcessor numberImageProcessor = numberCategory[i].getNumberImageProcessor();
            NumberImageFeature numberImageFeature = this.featureFactory.makeFeature(numberImageProcessor, FeatureParameter.DEFAULT_FEATURE_PARAMETER);
            tmpFeatures[i] = numberImageFeature.getFeatures();
            if (tmpFeatures[i].length > maxLength)
            {
                maxLength = tmpFeatures[i].length;
            }
        }

        double[][] inputArray = new double[numberCategory.length][maxLength + 10];

        for (int i = 0; i < numberCategory.length; i++)
        {
            // Copy the features from 0 to tmpFeatures[i].length - 1
            System.arraycopy(tmpFeatures[i], 0, inputArray[i], 0, tmpFeatures[i].length);
            // Perform "0" padding, until maxLength - 1
            for (int j = tmpFeatures[i].length; j < maxLength; j++)
            {
                inputArray[i][j] = 0F;
            }

            // Output value only
            Arrays.fill(inputArray[i], maxLength, maxLength + 10, 0);

            if (numberCategory[i].getCategory() == Category.ZERO)
            {
                inputArray[i][maxLength] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.ONE)
            {
                inputArray[i][maxLength + 1] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.TWO)
            {
                inputArray[i][maxLength + 2] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.THREE)
            {
                inputArray[i][maxLength + 3] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.FOUR)
            {
                inputArray[i][maxLength + 4] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.FIVE)
            {
                inputArray[i][maxLength + 5] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.SIX)
            {
                inputArray[i][maxLength + 6] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.SEVEN)
            {
                inputArray[i][maxLength + 7] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.EIGHT)
            {
                inputArray[i][maxLength + 8] = 1F;
            }
            else if (numberCategory[i].getCategory() == Category.NINE)
            {
                inputArray[i][maxLength + 9] = 1F;
            }
        }

        for (int i = 0; i < inputArray.length; i++)
        {
            for (int j = 0; j < inputArray[i].length - 1; j++)
            {
                // The cast truncates toward zero, so a feature of 0.75 is written as 0 and 1.0 as
                // 1; the one-hot targets stay exactly 0 or 1.
                printer.print(((int)inputArray[i][j]) + ";");
            }

            // The last column ends the line instead of taking a separator, so a row of 50 columns
            // has 49 semicolons.
            printer.print(((int)inputArray[i][inputArray[i].length - 1]) + "\n");
        }

        printer.close();
        return maxLength;
    }

    /**
     * Trains from a file written by GenerateTraingDataFile. numOfPattern should equal its line
     * count. With numOfInputRow 40 the selectors are "1-40" and "41-50".
     */
    public void train(String inputFile, String errorOutputFile, int numOfInputRow, int numOfPattern, int totCicles) {
        String inputAdvancedColummSelector = "1-" + numOfInputRow;
        String trainerAdvancedColummSelector = "" + (numOfInputRow + 1) + "-" + (numOfInputRow + 10);
        FileInputSynapse inputStream = new FileInputSynapse();
        System.out.println("Input advanced columm selector is " + inputAdvancedColummSelector);
        inputStream.setAdvancedColumnSelector(inputAdvancedColummSelector);
        inputStream.setFirstRow(1);
        inputStream.setLastRow(0);
        inputStream.setFileName(inputFile);
        this.input.addInputSynapse(inputStream);

        TeachingSynapse trainer = new TeachingSynapse();
        trainer.setMonitor(monitor);

        // Reads the same file as inputStream; only the column selector differs.
        FileInputSynapse samples = new FileInputSynapse();
        samples.setFileName(inputFile);

        System.out.println("Trainer advanced columm selector is " + trainerAdvancedColummSelector);
        samples.setAdvancedColumnSelector(trainerAdvancedColummSelector);
        samples.setFirstRow(1);
        samples.setLastRow(0);
        trainer.setDesired(samples);

        FileOutputSynapse error = new FileOutputSynapse();
        error.setFileName(errorOutputFile);
        trainer.addResultSynapse(error);

        output.addOutputSynapse(trainer);

        // The input width comes from the caller here, because the file itself is not inspected.
        this.input.setRows(numOfInputRow);
        input.start();
        hidden.start();
        output.start();

        System.out.println("Training patterns is " + numOfPattern);

        // The file is not counted, so numOfPattern alone sets how many rows form one cycle.
        monitor.setTrainingPatterns(numOfPattern);
        monitor.setTotCicles(totCicles);
        monitor.setLearning(true);
        monitor.Go();
    }

    /**
     * Called by the network when all cycles finish. A thread that waits for training must hold
     * this trainer's lock when it calls wait, or the notifyAll below cannot reach it.
     */
    public void netStopped(NeuralNetEvent e) {
        System.out.println("Training finished");
        synchronized (this) {
            this.notifyAll();
        }
    }

    public void cicleTerminated(NeuralNetEvent e) {}

    public void netStarted(NeuralNetEvent e) {
        System.out.println("Training...");
    }

    /**
     * Each time the error changes, prints the monitor's current cycle value together with its
     * global error.
     */
    public void errorChanged(NeuralNetEvent e) {

        Monitor mon = (Monitor) e.getSource();
        long c = mon.getCurrentCicle();
        System.out.println("" + c + " cycles remaining - Error = " + mon.getGlobalError());
    }

    public void netStoppedError(NeuralNetEvent e, String error) {
        System.out.println("Training stopped: " + error);
        // A caller waiting on the trainer must wake when training fails too.
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Writes input, hidden and output in the order the recognizer reads them back. It returns
     * false and prints the stack trace on any exception.
     */
    public boolean saveNeuralNetwork(String fileName) {
        // The assert runs only when assertions are enabled, and the constructor always sets the
        // three layers.
        assert (this.input != null && this.hidden != null && this.output != null);

        try (FileOutputStream stream = new FileOutputStream(fileName);
             ObjectOutputStream out = new ObjectOutputStream(stream)) {
            out.writeObject(this.input);
            out.writeObject(this.hidden);
            out.writeObject(this.output);
            return true;
        }
        catch (Exception excp) {
            excp.printStackTrace();
            return false;
        }
    }

    public int getHiddenRows() {
        return this.hidden.getRows();
    }
}
