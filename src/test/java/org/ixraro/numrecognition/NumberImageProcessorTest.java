/*
 * Checks NumberImageProcessor on pictures built by Pictures, mostly black rectangles on white, so
 * each expected count follows from the rectangle sizes and positions given in the test. Each test
 * makes its own picture, runs one group of operations on it (thresholding, thinning, dilating,
 * scaling, cropping, saving, chain codes, blob measuring and grouping, profiles) and checks
 * pixels, sizes or counts. Files the tests write go to a temporary folder.
 */
package org.ixraro.numrecognition;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ij.ImagePlus;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NumberImageProcessorTest
{
    /**
     * Gives each test a fresh folder for the files it writes, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensAPictureAndThresholdsItBlackOnWhite() throws Exception
    {
        // One line of text makes the picture 320 wide and 40 * 1 + 20 = 60 high.
        String path = Pictures.save(Pictures.text("12 7"), folder.newFile("numbers.png"));
        NumberImageProcessor opened = new NumberImageProcessor(path);
        assertEquals(320, opened.getWidth());
        assertEquals(60, opened.getHeight());
        opened.to8Bit();
        opened.threshold(0, 128);
        int black = Pictures.countBlack(opened);
        // The bounds are loose because the exact glyph pixels depend on how the font is drawn;
        // they only show the digits came through as a few hundred black pixels.
        assertTrue(black > 200 && black < 600);
        // After threshold(0, 128) every pixel must be one of the two binary values.
        for (int pixel : opened.getPixels())
        {
            assertTrue(pixel == 0 || pixel == 255);
        }

        // The same drawing, wrapped in memory and thresholded with no bounds, must match the fixed
        // 0 to 128 threshold pixel for pixel.
        NumberImageProcessor automatic = new NumberImageProcessor(new ImagePlus("numbers", Pictures.text("12 7")));
        automatic.to8Bit();
        automatic.threshold();
        assertArrayEquals(opened.getPixels(), automatic.getPixels());
    }

    @Test
    public void skeletonizesABarToALineWithTwoEnds()
    {
        // A 20 by 5 bar covering x 5 to 24 and y 5 to 9; thinning should leave a short horizontal
        // line.
        NumberImageProcessor bar = Pictures.rectangles(30, 15, new int[] {5, 5, 20, 5});
        bar.skeletonize();
        // Fewer than 20 of the bar's 100 black pixels remain.
        assertTrue(Pictures.countBlack(bar) < 20);
        // The line has two starting points: (7, 7) is one, the middle point (15, 7) and the white
        // corner (0, 0) are not.
        assertEquals(2, bar.getNumOfStartingPoint());
        assertTrue(bar.isStartingPoint(7, 7));
        assertFalse(bar.isStartingPoint(15, 7));
        assertFalse(bar.isStartingPoint(0, 0));
        // x 30 is one past the last column of a 30 wide picture, so the call must throw rather
        // than return false.
        try
        {
            bar.isStartingPoint(30, 0);
            fail();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void dilatesADotAndClosesAGap()
    {
        // One black pixel at (4, 4); a single dilation grows it to its 3 by 3 neighbourhood, 9
        // pixels.
        NumberImageProcessor dot = Pictures.rectangles(9, 9, new int[] {4, 4, 1, 1});
        dot.dilate();
        assertEquals(9, Pictures.countBlack(dot));

        // Two 7 by 5 blocks at x 2 to 8 and 10 to 16 leave a one column gap at x 9, which closing
        // bridges into one blob.
        NumberImageProcessor gap = Pictures.rectangles(20, 9, new int[] {2, 2, 7, 5}, new int[] {10, 2, 7, 5});
        assertEquals(2, gap.getNumberOfBlob());
        gap.close();
        assertEquals(1, gap.getNumberOfBlob());
    }

    @Test
    public void scalesRoundingEachSide()
    {
        // 25 * 0.5 = 12.5 rounds up to 13, 10 * 0.5 = 5; then 13 * 2 = 26 and 5 * 3 = 15, each
        // scale working on the current size.
        NumberImageProcessor picture = Pictures.rectangles(25, 10);
        picture.scale(0.5);
        assertEquals(13, picture.getWidth());
        assertEquals(5, picture.getHeight());
        picture.scale(2, 3);
        assertEquals(26, picture.getWidth());
        assertEquals(15, picture.getHeight());
    }

    @Test
    public void clearsARegionAndCropsToAnother()
    {
        // All 200 pixels black; clearing the 5 by 10 left strip whitens 50, leaving 150.
        NumberImageProcessor picture = Pictures.rectangles(20, 10, new int[] {0, 0, 20, 10});
        picture.clear(new ROI(0, 0, 5, 10));
        assertEquals(150, Pictures.countBlack(picture));
        // Cropping to x 2 to 9 and y 1 to 4 gives 8 by 4; columns 2 to 4 were cleared, so 5
        // columns * 4 rows = 20 stay black.
        picture.setROI(new ROI(2, 1, 8, 4));
        assertEquals(8, picture.getWidth());
        assertEquals(4, picture.getHeight());
        assertEquals(20, Pictures.countBlack(picture));
    }

    @Test
    public void savesThroughImageJAndAsPlainPBM() throws Exception
    {
        // A 3 by 2 picture, black only at (0, 0) and (2, 1).
        NumberImageProcessor picture = Pictures.rectangles(3, 2, new int[] {0, 0, 1, 1}, new int[] {2, 1, 1, 1});
        File png = new File(folder.getRoot(), "picture.png");
        picture.save(png.getPath());
        // The PNG must read back with every pixel unchanged.
        assertArrayEquals(picture.getPixels(), new NumberImageProcessor(png.getPath()).getPixels());

        File pbm = new File(folder.getRoot(), "picture.pbm");
        assertTrue(picture.savePBM(pbm.getPath()));
        // P1 header, then width and height, then one line per row with 1 for black and 0 for
        // white, each value followed by a space.
        assertEquals(Arrays.asList("P1", "3 2", "1 0 0 ", "0 0 1 "), Files.readAllLines(pbm.toPath()));
        // A path inside a folder that does not exist makes savePBM return false instead of
        // throwing.
        assertFalse(picture.savePBM(new File(folder.getRoot(), "missing/picture.pbm").getPath()));
    }

    @Test
    public void followsEachBlobInChainCodes()
    {
        // A 5 pixel horizontal run, a 3 pixel vertical run and a lone pixel at (10, 5).
        NumberImageProcessor picture = Pictures.rectangles(12, 6, new int[] {1, 1, 5, 1}, new int[] {8, 1, 1, 3}, new int[] {10, 5, 1, 1});
        List chainCodes = picture.getChainCodes();
        // The single pixel gives no code and is left out.
        assertEquals(2, chainCodes.size());
        // Four steps along the 5 pixel run give code 7 four times; two steps along the 3 pixel
        // column give code 1 twice.
        assertEquals(Arrays.asList(7, 7, 7, 7), ((ChainCode) chainCodes.get(0)).getCodes());
        assertEquals(Arrays.asList(1, 1), ((ChainCode) chainCodes.get(1)).getCodes());
    }

    @Test
    public void measuresAndCutsOutTheBlobs()
    {
        // A 4 by 5 block at (2, 3), area 20, and a 6 by 2 block at (10, 1), area 12.
        NumberImageProcessor picture = Pictures.rectangles(30, 20, new int[] {2, 3, 4, 5}, new int[] {10, 1, 6, 2});
        assertEquals(2, picture.getNumberOfBlob());
        // Areas and rectangles come in the same order; here the blob reaching row 1 is listed
        // before the one starting at row 3.
        assertArrayEquals(new float[] {12, 20}, picture.getAreas(), 0);
        ROI[] rois = picture.getBlobROIs();
        assertArrayEquals(new float[] {10, 1, 6, 2}, new float[] {rois[0].x, rois[0].y, rois[0].width, rois[0].height}, 0);
        assertArrayEquals(new float[] {2, 3, 4, 5}, new float[] {rois[1].x, rois[1].y, rois[1].width, rois[1].height}, 0);
        // Each blob is cut out as its own image in that order: the first is 6 wide, the second
        // holds all 20 black pixels of the 4 by 5 block.
        NumberImageProcessorList blobs = picture.getBlobs();
        assertEquals(2, blobs.size());
        assertEquals(6, blobs.get(0).getWidth());
        assertEquals(20, Pictures.countBlack(blobs.get(1)));

        // An all white picture gives empty arrays, not null.
        NumberImageProcessor blank = Pictures.rectangles(5, 5);
        assertEquals(0, blank.getNumberOfBlob());
        assertEquals(0, blank.getAreas().length);
        assertEquals(0, blank.getBlobROIs().length);
    }

    @Test
    public void groupsBlobsByLineLeftToRight()
    {
        // Blobs as wide as their place: 1 to 3 on the first line, 4 and 5 on the second, 6 too
        // far from 3 to join its group.
        NumberImageProcessor picture = Pictures.rectangles(30, 20,
                new int[] {9, 2, 3, 5}, new int[] {2, 2, 1, 5}, new int[] {5, 2, 2, 5},
                new int[] {10, 12, 5, 5}, new int[] {4, 12, 4, 5}, new int[] {20, 2, 6, 5});
        // With a limit of 3, the 2 column gaps (x 3 to 4, 7 to 8, and 8 to 9 on the second line)
        // keep blobs together, while the 8 column gap x 12 to 19 splits; each group lists its
        // blobs left to right, and the group of blob 6 comes after the second line's.
        List groups = picture.getSortedBlobs(3);
        assertEquals(3, groups.size());
        int[][] widths = new int[groups.size()][];
        for (int i = 0; i < widths.length; i++)
        {
            NumberImageProcessorList group = (NumberImageProcessorList) groups.get(i);
            widths[i] = new int[group.size()];
            for (int j = 0; j < group.size(); j++)
            {
                widths[i][j] = group.get(j).getWidth();
            }
        }
        assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5}, {6}}, widths);

        // A blank picture still gives one group, an empty one, rather than an empty list.
        List none = Pictures.rectangles(5, 5).getSortedBlobs(3);
        assertEquals(1, none.size());
        assertEquals(0, ((NumberImageProcessorList) none.get(0)).size());
    }

    @Test
    public void profilesAndHistogramsCountToTheFirstAndLastBlackPixels()
    {
        // Black pixels: (1..3, 0), (2, 2) and (4, 2), in a picture 6 wide and 4 high.
        NumberImageProcessor picture = Pictures.rectangles(6, 4, new int[] {1, 0, 3, 1}, new int[] {2, 2, 1, 1}, new int[] {4, 2, 1, 1});
        // Left and top give the 1-based position of the first black pixel, right and bottom the
        // distance from the far edge to the last one, and 0 marks a row or column with none: row 2
        // has black at x 2 and 4, so left is 3 and right is 6 - 4 = 2.
        assertArrayEquals(new int[] {2, 0, 3, 0}, picture.getLeftProfiles());
        assertArrayEquals(new int[] {3, 0, 2, 0}, picture.getRightProfiles());
        assertArrayEquals(new int[] {0, 1, 1, 1, 3, 0}, picture.getTopProfiles());
        assertArrayEquals(new int[] {0, 4, 2, 4, 2, 0}, picture.getBottomProfiles());
        // Width and height span first to last black pixel inclusive, gaps counted: row 2 gives 4 -
        // 2 + 1 = 3, column 2 gives 2 - 0 + 1 = 3.
        assertArrayEquals(new int[] {3, 0, 3, 0}, picture.getWidthProfiles());
        assertArrayEquals(new int[] {0, 1, 3, 1, 1, 0}, picture.getHeightProfiles());
        // The histograms count only black pixels, so row 2 gives 2 where its width profile gives
        // 3.
        assertArrayEquals(new int[] {3, 0, 2, 0}, picture.getHorizontalProjectionHistogram());
        assertArrayEquals(new int[] {0, 1, 2, 1, 1, 0}, picture.getVerticalProjectionHistogram());
    }
}
