/*
 * Builds the tests' inputs: lines of black text drawn with Java2D on a white picture 320 wide, or
 * a binary ImageJ picture of black rectangles on white wrapped in NumberImageProcessor. It also
 * saves pictures as PNG and counts black pixels.
 */
package org.ixraro.numrecognition;

import ij.ImagePlus;
import ij.process.ByteProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws the tests' pictures: black on white, text in one plain font.
 */
class Pictures
{
    /** Each string a line of black text on a white picture. */
    static BufferedImage text(String... lines)
    {
        // Each line takes 40 pixels and 20 more go below the last: one line gives 60, two give
        // 100.
        BufferedImage image = new BufferedImage(320, 40 * lines.length + 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font("SansSerif", Font.BOLD, 24));
        for (int i = 0; i < lines.length; i++)
        {
            // The y given is the baseline, so each 24 point line is drawn above it, inside its 40
            // pixel band.
            graphics.drawString(lines[i], 10, 40 * i + 40);
        }
        graphics.dispose();
        return image;
    }

    /** A binary picture, black rectangles {x, y, width, height} on white. */
    static NumberImageProcessor rectangles(int width, int height, int[]... rectangles)
    {
        ByteProcessor processor = new ByteProcessor(width, height);
        // 255 is white and 0 black, the two values the binary pictures use.
        processor.setColor(255);
        processor.fill();
        processor.setColor(0);
        for (int[] r : rectangles)
        {
            // Fill only each rectangle; the ROI is reset after so the returned picture carries
            // none.
            processor.setRoi(r[0], r[1], r[2], r[3]);
            processor.fill();
        }
        processor.resetRoi();
        return new NumberImageProcessor(new ImagePlus("rectangles", processor));
    }

    static String save(BufferedImage image, File file) throws IOException
    {
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    static int countBlack(NumberImageProcessor numberImageProcessor)
    {
        int count = 0;
        for (int pixel : numberImageProcessor.getPixels())
        {
            // Only exact 0 counts, so this suits binary pictures.
            if (pixel == 0)
            {
                count++;
            }
        }
        return count;
    }
}
