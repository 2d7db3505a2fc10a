/*
 * Trains one network for the whole class from the digits 0 to 9 drawn in one font, going through a
 * data file, then checks the features, the data file, the falling error, saving and recognizing
 * with the restored network. Training runs on another thread: the setup holds the trainer's lock,
 * starts train and waits on the trainer until the run ends. Every test then shares the static
 * trainer, data file, error lines and recognizer built once.
 */
package org.ixraro.numrecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.management.UnixOperatingSystemMXBean;

import ij.ImagePlus;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Trains on the ten digits through the data file, saves, restores and recognizes.
 */
public class NumberNeuralNetworkTest
{
    /**
     * Training cycles; the error file gets one line per cycle.
     */
    private static final int CYCLES = 300;

    /**
     * One folder for the whole class, so files written in the setup last through every test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File dataFile;
    private static int featureWidth;
    private static List<String> errors;
    private static NumberNeuralNetworkTrainer trainer;
    private static NumberNeuralNetworkRecognizer recognizer;

    /** The digits 0 to 9, each its own image, drawn in one font. */
    static NumberCategory[] digits()
    {
        NumberImageProcessor picture = new NumberImageProcessor(new ImagePlus("digits", Pictures.text("0 1 2 3 4 5 6 7 8 9")));
        picture.to8Bit();
        picture.threshold(0, 128);
        // With a limit of 50 the ten digits fall in the first group, left to right, so blob i is
        // given Category i.
        NumberImageProcessorList line = (NumberImageProcessorList) picture.getSortedBlobs(50).get(0);
        NumberCategory[] categories = new NumberCategory[line.size()];
        for (int i = 0; i < categories.length; i++)
        {
            categories[i] = new NumberCategory(line.get(i), Category.values()[i]);
        }
        return categories;
    }

    @BeforeClass
    public static void trainFromTheDataFile() throws Exception
    {
        // 20 hidden rows, 10 output rows, learning rate 0.5, momentum 0.3.
        trainer = new NumberNeuralNetworkTrainer(new NumberImageFeatureFactory(), new NeuralNetworkParameter(20, 10, 0.5, 0.3));
        dataFile = folder.newFile("digits.txt");
        // The returned width, the count of input values per pattern, is 10 * 14 = 140 for the
        // default feature size, as a later test checks.
        featureWidth = trainer.GenerateTraingDataFile(digits(), dataFile.getPath());
        File errorFile = folder.newFile("errors.txt");
        // wait needs the trainer's monitor, and taking it before train means the trainer cannot
        // notify until this thread releases it inside wait, so the wake-up cannot come too early;
        // the 60 second bound stops a missed wake-up from hanging the setup.
        synchronized (trainer)
        {
            trainer.train(dataFile.getPath(), errorFile.getPath(), featureWidth, 10, CYCLES);
            trainer.wait(60000);
        }
        errors = Files.readAllLines(errorFile.toPath());
        File networkFile = folder.newFile("network.ser");
        assertTrue(trainer.saveNeuralNetwork(networkFile.getPath()));
        // The recognizer loads the saved file, so the recognizing tests go through saving and
        // restoring.
        recognizer = new NumberNeuralNetworkRecognizer(networkFile.getPath(), new NumberImageFeatureFactory(), FeatureParameter.DEFAULT_FEATURE_PARAMETER);
    }

    @Test
    public void makesOneFeaturePerPixelOfTheScaledImage() throws Exception
    {
        // 8 by 4 with the left half black; scaling to 4 by 2 gives each row 1 1 0 0, black read as
        // 1.
        NumberImageProcessor leftHalf = Pictures.rectangles(8, 4, new int[] {0, 0, 4, 4});
        double[] features = new NumberImageFeatureFactory().makeFeature(leftHalf, new FeatureParameter(4, 2)).getFeatures();
        assertArrayEquals(new double[] {1, 1, 0, 0, 1, 1, 0, 0}, features, 0);

        // The 7 sits on the second line below an empty first one; the default size gives 10 * 14 =
        // 140 features.
        String file = Pictures.save(Pictures.text("", "7"), folder.newFile("seven.png"));
        assertEquals(140, new NumberImageFeatureFactory().makeFeature(file, FeatureParameter.DEFAULT_FEATURE_PARAMETER).getFeatures().length);
    }

    @Test
    public void writesTheDataFileAPatternALine() throws Exception
    {
        assertEquals(140, featureWidth);
        List<String> lines = Files.readAllLines(dataFile.toPath());
        assertEquals(10, lines.size());
        String[] values = lines.get(3).split(";");
        assertEquals(150, values.length);
        assertEquals("0;0;0;1;0;0;0;0;0;0", String.join(";", Arrays.copyOfRange(values, 140, 150)));

        // A path in a missing folder makes it return 0 instead of a width.
        assertEquals(0, trainer.GenerateTraingDataFile(digits(), new File(folder.getRoot(), "missing/digits.txt").getPath()));
    }

    @Test
    public void trainsFromTheDataFileLoweringTheError()
    {
        assertEquals(CYCLES, errors.size());
        // The last cycle's error must be under half the first.
        assertTrue(Double.parseDouble(errors.get(CYCLES - 1)) < Double.parseDouble(errors.get(0)) / 2);
    }

    /**
     * If a run that fails to read a missing data file never woke its waiter, the unbounded wait
     * would hang; the timeout turns that into a failure.
     */
    @Test(timeout = 20000)
    public void wakesTheCallerWhenTrainingFromAMissingFileFails() throws Exception
    {
        NumberNeuralNetworkTrainer failing = new NumberNeuralNetworkTrainer(new NumberImageFeatureFactory(), new NeuralNetworkParameter(20, 10, 0.5, 0.3));
        synchronized (failing)
        {
            failing.train(new File(folder.getRoot(), "missing.txt").getPath(), folder.newFile("no-errors.txt").getPath(), 140, 10, CYCLES);
            failing.wait();
        }
    }

    @Test
    public void savesTheNetworkAndClosesItsFile() throws Exception
    {
        // The cast only holds where the JVM gives the Unix bean, which reports the process's open
        // file descriptors.
        UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long openFiles = system.getOpenFileDescriptorCount();
        assertTrue(trainer.saveNeuralNetwork(folder.newFile("saved-again.ser").getPath()));
        // An unchanged count after saving shows the file was closed.
        assertEquals(openFiles, system.getOpenFileDescriptorCount());
    }

    @Test
    public void recognizesEachDigitImage()
    {
        NumberCategory[] digits = digits();
        for (int i = 0; i < digits.length; i++)
        {
            // Each training image must come back as its own digit index.
            assertEquals(i, recognizer.recognize(digits[i].getNumberImageProcessor()));
        }
    }

    @Test
    public void recognizesADigitFileAndNothingInABlankOne() throws Exception
    {
        assertEquals(7, recognizer.recognize(Pictures.save(Pictures.text("", "7"), folder.newFile("seven-alone.png"))));
        // A blank picture has no blob, which gives -1.
        assertEquals(-1, recognizer.recognize(Pictures.save(Pictures.text(""), folder.newFile("blank.png"))));
    }

    @Test
    public void runsOneForwardPassToTheOutputRows()
    {
        // One pattern of 140 zeros gives one value per output row, 10.
        assertEquals(10, recognizer.runNetwork(140, new double[1][140]).length);
    }
}
