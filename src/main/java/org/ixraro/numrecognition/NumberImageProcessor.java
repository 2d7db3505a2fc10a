package org.ixraro.numrecognition;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.measure.ResultsTable;
import ij.process.ImageProcessor;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Yet another image processor, for number recognition.
 * Thin wrapper around ImageJ.
 */
public class NumberImageProcessor
{
    /** Foreground color of binary image. **/
    private static final int COLOR_FOREGROUND = 0;
    /** Background color of binary image. **/
    private static final int COLOR_BACKGROUND = 255;
    /** In the case of binary image, pixels are either 0 or 255. Keep it to
     *  this convention. **/
    
    private ImagePlus imagePlus = null;

    static
    {
        // ImageJ defaults to a black background; this class's foreground is
        // black, so its binary commands and Clear are set to a white background.
        IJ.run("Options...", "iterations=1 count=1");
        IJ.setBackgroundColor(COLOR_BACKGROUND, COLOR_BACKGROUND, COLOR_BACKGROUND);
    }

    /**
     * Constructor, wrapping the given instance of ImagePlus.
     * @param imagePlus A reference of instance of ImagePlus.
     */
    public NumberImageProcessor(ImagePlus imagePlus)
    {
        // The given instance is wrapped, not copied. Commands here change it in place, except
        // scale and setROI, which replace the reference.
        this.imagePlus = imagePlus;
    }
    
    /**
     * Constructor, with a specified image path. The image is opened through
     * ImageJ.
     * @param path Image path.
     */
    public NumberImageProcessor(String path)
    {
        // IJ.getImage returns the current image, which the open call has just made current, so the
        // two calls must stay in this order.
        IJ.open(path);
        this.imagePlus = IJ.getImage();
    }
    
    /**
     * Wrapper to IJ.setThreshold and the Threshold command.
     * Grayscale images will be converted into binary images using the
     * specified thresholds. Post-conditions: imagePlus will be update to some
     * other binary images.
     * @param minThreshold Minimum threshold value.
     * @param maxThreshold Maximum threshold value.
     */
    public void threshold(int minThreshold, int maxThreshold)
    {
        assert(this.imagePlus != null);
        // ImageJ commands act on the current image. Setting this image as the temporary current
        // image makes IJ.setThreshold and IJ.run target it instead of whichever window is active.
        // Every IJ.run wrapper here repeats this first step.
        WindowManager.setTempCurrentImage(this.imagePlus);
        // The threshold must be set before the Threshold command runs, since the command converts
        // using the threshold already on the image.
        IJ.setThreshold(minThreshold, maxThreshold);
        IJ.run("Threshold", "thresholded remaining black");        
    }
    
    /**
     * Wrapper to the Threshold command. Grayscale images will be converted
     * into binary images using the automatically calculated thresholds.
     * Post-conditions: imagePlus will be update to some other binary images.
     */
    public void threshold()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        // Dark objects on a light background, made black as threshold(min, max) does.
        IJ.setAutoThreshold(this.imagePlus, "Default");
        IJ.run("Threshold", "thresholded remaining black");
    }
    
    /**
     * Wrapper to save image command.
     * @param path Image location.
     */
    public void save(String path)
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.run("Save", "save=" + path);
    }
    
    /**
     * Zoom image by the specified factor.
     * You may need to detect is the image is 8 bit before invoking scale
     * command.
     * @param factor Zoom factor for both width and height
     */
    public void scale(double factor)
    {
        assert(this.imagePlus != null);        
        // Adding 0.5 before the int cast rounds to nearest: width 25 at factor 0.5 gives 12.5 +
        // 0.5 = 13.
        int zoomedWidth = (int)(this.imagePlus.getWidth() * factor + 0.5);
        int zoomedHeight = (int)(this.imagePlus.getHeight() * factor + 0.5);
        // resize returns a new processor, and the result goes into a new ImagePlus. The field then
        // points at it, so later calls work on the scaled copy.
        ImagePlus temp =  this.imagePlus.createImagePlus();
        temp.setProcessor("", this.imagePlus.getProcessor().resize(zoomedWidth, zoomedHeight));
        this.imagePlus = temp;
    }
    
    /**
     * Zoom image by the specified factor.
     * You may need to detect is the image is 8 bit before invoking scale
     * command.
     * @param widthFactor factor for image width
     * @param heightFactor factor for image height
     */
    public void scale(double widthFactor, double heightFactor)
    {
        assert(this.imagePlus != null);        
        // Each axis is rounded on its own, as in scale(double).
        int zoomedWidth = (int)(this.imagePlus.getWidth() * widthFactor + 0.5);
        int zoomedHeight = (int)(this.imagePlus.getHeight() * heightFactor + 0.5);
        ImagePlus temp =  this.imagePlus.createImagePlus();
        temp.setProcessor("", this.imagePlus.getProcessor().resize(zoomedWidth, zoomedHeight));
        this.imagePlus = temp;
    }    
    
    /**
     * Wrapper to Skeletonize command.
     * To work with this filter, image have to be with grayscale of 0 and 255.
     */
    public void skeletonize()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.run("Skeletonize");
    }
    
    /**
     * Wrapper to Dilate command.
     */
    public void dilate()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.run("Dilate");
    }
    
    /**
     * Wrapper to Close- command.     
     */
    public void close()
    {
        assert(this.imagePlus != null);
        // The trailing dash selects the binary closing operation, not closing a window.
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.run("Close-");
    }
    
    /**
     * Clear the specified region of interest (ROI) with the Clear command.
     * @param roi A rectangle region of interest.
     */
    public void clear(ROI roi)
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        // The int casts truncate the rectangle, so 2.7 becomes 2.
        IJ.makeRectangle((int)roi.x,(int)roi.y,(int)roi.width,(int)roi.height);
        IJ.run("Clear");
    }
    
    /**
     * Return a list of chain codes, which represent all blobs drawings.
     * This function need to work with binary image.
     * Post-conditions: All blobs are not marked after the invocation of this
     * function.
     * @return a list of chain codes. Each element should be an instance of
     * ChainCode class.
     */
    public List getChainCodes()
    {
        assert(this.imagePlus != null);
        
        List chainCodes = new ArrayList();
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        // This Mark[] array is used, to mark those pixel that has been
        // traversed before.
        Mark[] marks = new Mark[width * height];
        // Marks use the same row-major layout as getPixels, index y * width + x.
        Arrays.fill(marks, Mark.UNMARKED);
        
        // Process every pixel from left-to-right, top-to-bottom manner.
        // Each blob may have many pixels. And we take advantage of this
        // function to return these pixels drawing in the form of chain code.
        final int initCode = 0; // Code 0 starts a new chain code.
        ChainCode chainCode = null;
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                // Do traversal in every blob only once. We can start traversal
                // from any pixel.                
                if (marks[y * width + x] == Mark.UNMARKED)
                {
                    chainCode = null;
                    chainCode = getChainCode(x, y, initCode, marks, chainCode);
                    // A blob of a single pixel gives a chain with no codes and is left out of the
                    // result.
                    if (chainCode == null || chainCode.getCodes().size() <= 0)
                    {
                        continue;
                    }
                    chainCodes.add(chainCode);
                }
            }
        }
        return chainCodes;
    }
    
    /**
     * A helper function. Return NULL or a list of chain codes.
     * @param x X-coordinate of state.
     * @param y Y-coordinate of state.
     * @param code Moving direction code.
     * @param marks Used to mark those pixel that has been traversed before.
     * @param chainCode to contain the results.
     * @return NULL or a list of chain codes. Each element should be an instance
     * of ChainCode class.
     */    
    private ChainCode getChainCode(int x, int y, int code, Mark[] marks, ChainCode chainCode)
    {
        assert(this.imagePlus != null);
        assert(code >= 0 && code <= 8);  
        assert(marks != null);
        
            int width = this.imagePlus.getWidth();
            int height = this.imagePlus.getHeight();
            
            // Out-of-range coordinates return null, so the eight neighbour calls need no bounds
            // checks at the image edges.
            if (x >= width || x < 0)
            {
                return null;
            }
            
            if (y >= height || y < 0)
            {
                return null;
            }
            
            ImageProcessor imageProcessor = this.imagePlus.getProcessor();
            
            int pixel = imageProcessor.getPixel(x, y);
            
            // Any value other than 0 ends the branch, so grey pixels in a non-binary image act as
            // background here.
            if (pixel != COLOR_FOREGROUND)
            {
                return null;
            }
                        
            if (marks[y * width + x] == Mark.UNMARKED)
            {
                // Code 0 only comes from getChainCodes, so each top-level call opens a fresh
                // ChainCode. Deeper calls receive that same object and append to it, which is why
                // their return values are ignored.
                if (code == 0)
                {
                    // We start the very first time.
                    chainCode = new ChainCode();
                }
                else
                {
                    // Each code is the direction of the step from the pixel that reached this one:
                    // 1 down, 2 down-left, 3 left, 4 up-left, 5 up, 6 up-right, 7 right, 8
                    // down-right, with y growing downward. The codes follow depth-first visiting
                    // order, not a closed contour.
                    chainCode.addCode(code);
                }
                // Marking before the neighbours are visited stops the recursion from walking back
                // into this pixel, so each foreground pixel is appended at most once.
                marks[y * width + x] = Mark.MARKED;
                
                // Visit all eight neighbours.
                this.getChainCode(x, y + 1, 1, marks, chainCode);
                this.getChainCode(x - 1, y + 1, 2, marks, chainCode);
                this.getChainCode(x - 1, y, 3, marks, chainCode);
                this.getChainCode(x - 1, y - 1, 4, marks, chainCode);
                this.getChainCode(x, y - 1, 5, marks, chainCode);
                this.getChainCode(x + 1, y - 1, 6, marks, chainCode);
                this.getChainCode(x + 1, y, 7, marks, chainCode);
                this.getChainCode(x + 1, y + 1, 8, marks, chainCode);
                return chainCode;
            }
            else
            {
                // An already-marked pixel ends the branch; this is what makes the recursion
                // terminate.
                return null;
            }
    }
    
    /**
     * True when (x, y) is not white and at most one of its eight neighbours is black. On a
     * one-pixel-wide line such as a skeleton these are the stroke ends. A horizontal run of five
     * black pixels has two starting points, and an isolated pixel counts as one. Throws
     * IllegalArgumentException for coordinates outside the image.
     */
    public boolean isStartingPoint(int x, int y)
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        
        if (x < 0 || x >= width || y < 0 || y >= height) 
        {
            throw new IllegalArgumentException("isStartingPoint: x=" + x + " y=" + y);
        }
            
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();

        int pixel = imageProcessor.getPixel(x, y);
        
       
        // Fast check // Is current pixel belong to background?
        if (pixel == COLOR_BACKGROUND) {
            return false;
        }   
            
        int numOfNeighbour = 0;
        
        // Each neighbour test checks its bounds first, so border pixels simply have fewer
        // neighbours and qualify more easily.
        if (x - 1 >= 0 && imageProcessor.getPixel(x - 1, y) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (x + 1 < width && imageProcessor.getPixel(x + 1, y) == COLOR_FOREGROUND)
            numOfNeighbour++;       
        
        if (y - 1 >= 0 && imageProcessor.getPixel(x, y - 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (y + 1 < height && imageProcessor.getPixel(x, y + 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (x - 1 >= 0 && y - 1 >= 0 && imageProcessor.getPixel(x - 1, y - 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (x - 1 >= 0 && y + 1 < height && imageProcessor.getPixel(x - 1, y + 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (x + 1 < width && y - 1 >= 0 && imageProcessor.getPixel(x + 1, y - 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        if (x + 1 < width && y + 1 < height && imageProcessor.getPixel(x + 1, y + 1) == COLOR_FOREGROUND)
            numOfNeighbour++;
        
        /* (x,y) has at most one neighbour. It is the starting point (or the candidate).
         *       policy for number processing
         *       1. Foreground color : Black (0)
         *       2. Background color : White (255)
         *
         *     (x-1,y-1) (x,y-1) (x+1,y-1)
         *     (x-1,y  ) (x,y  ) (x+1,y  )
         *     (x-1,y+1) (x,y+1) (x+1,y+1)
         */
          return (numOfNeighbour <= 1);
    }
    
    /** 
     * Return number of starting points. Here, starting point is defined by,
     * given a pixel, there is at most one neighbour is matched the foreground
     * color. To work with this function, images must be binary.
     * @return number of starting points.
     */
    public int getNumOfStartingPoint()
    {
        assert(this.imagePlus != null);    
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        
        int numOfStartingPoint = 0;

        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                // The loops stay inside the image, so isStartingPoint never throws here.
                if (isStartingPoint(x, y))
                    numOfStartingPoint++;
            }
        }
        return numOfStartingPoint;
    }
    
    /**
     * Just convert the image into 8bit.
     */
    public void to8Bit()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.run("8-bit");
    }
    
    /**
     * Return total blob of the binary image.
     * @return Total blob of the binary image.
     */
    public int getNumberOfBlob()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        
        // The system results table is shared by every Analyze Particles call, so it is reset first
        // and the count reflects only this run. Calling another measuring method overwrites it.
        ResultsTable resultsTable = ResultsTable.getResultsTable();
        resultsTable.reset();
        
        // No measurement keys are selected because only the row count is read.
        IJ.run("Set Measurements...", "  redirect=None decimal=3");        
        // show=Nothing makes the analysis produce no output image.
        IJ.run("Analyze Particles...", "minimum=1 maximum=999999 bins=20 show=Nothing");
        return resultsTable.getCounter();        
    }
    
    /**
     * Return float array, containing number of areas' information. The area
     * corresponds to area of blob.
     * @return an array, containing number of areas' information.
     */
    public float[] getAreas()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);

        ResultsTable resultsTable = ResultsTable.getResultsTable();
        resultsTable.reset();
        
        IJ.run("Set Measurements...", "area redirect=None decimal=3");
        IJ.run("Analyze Particles...", "minimum=1 maximum=999999 bins=20 show=Nothing");
        float[] areas = getColumn(resultsTable, "Area");
        // The column is missing when no particle was found, and this becomes an empty array.
        if (areas == null)
        {            
            return new float[0];
        }
        else
        {
            return areas;
        }
    }
    
    /**
     * Return a column of the results table, or null when no particle made it.
     * @param resultsTable The results table.
     * @param heading The column heading.
     * @return the column, or null.
     */
    private static float[] getColumn(ResultsTable resultsTable, String heading)
    {
        return resultsTable.columnExists(heading) ? resultsTable.getColumn(resultsTable.getColumnIndex(heading)) : null;
    }
    
    /**
     * Return the bounding rectangles of all blobs. To work with this function,
     * we have to pass in binary image.
     * @return array of ROI. Each element in ROI corresponds to the bounding
     * rectangle of a blob.
     */
    public ROI[] getBlobROIs()
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);

        ResultsTable resultsTable = ResultsTable.getResultsTable();
        resultsTable.reset();
        
        IJ.run("Set Measurements...", "  bounding redirect=None decimal=3");
        IJ.run("Analyze Particles...", "minimum=1 maximum=999999 bins=20 show=Nothing");
        // The bounding measurement fills BX, BY, Width and Height together, one row per particle.
        // The arrays therefore have equal length, and checking x1s alone covers the empty case.
        float[] x1s = getColumn(resultsTable, "BX");
        float[] y1s = getColumn(resultsTable, "BY");
        float[] widths = getColumn(resultsTable, "Width");
        float[] heights = getColumn(resultsTable, "Height");
        if (x1s == null)
        {
            return new ROI[0];
        }
        ROI[] rois = new ROI[x1s.length];
        for(int i = 0; i < rois.length; i++)
        {
            rois[i] = new ROI(x1s[i], y1s[i], widths[i], heights[i]);
        }
        return rois;
    }
    
    /**
     * Just crop a ROI from an image. Directly modified imagePlus. 
     * @param roi A ROI to crop.
     */
    public void setROI(ROI roi)
    {
        assert(this.imagePlus != null);
        WindowManager.setTempCurrentImage(this.imagePlus);
        IJ.makeRectangle((int)roi.x,(int)roi.y,(int)roi.width,(int)roi.height);
        // Duplicate copies the selected rectangle into a new image that becomes current and is
        // read back on the next line. The original image is not cropped, but the field no longer
        // refers to it.
        IJ.run("Duplicate...", "null");
        this.imagePlus = WindowManager.getCurrentImage();        
    }
    
    /**
     * Return the width of the image.
     * @return the width of the image.
     */
    public int getWidth()
    {
        assert(this.imagePlus != null);
        return this.imagePlus.getWidth();
    }
    
    /**
     * Return the height of the image.
     * @return the height of the image.
     */
    public int getHeight()
    {
        assert(this.imagePlus != null);
        return this.imagePlus.getHeight();
    }
    
    /**
     * Return all pixels of the image. The pixels are returned as integer
     * array.
     * @return all pixels of the image.
     */
    public int[] getPixels()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
                
        int[] pixels = new int[width * height];
        
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {         
                // Row-major layout: the pixel at (x, y) is stored at y * width + x.
                pixels[y * width + x] =
                        imageProcessor.getPixel(x, y);                
            }            
        }
        return pixels;        
    }
    
    /**
     * Save this ImagePlus into a PBM file. To work with this function, image
     * must be binary image.
     * @param path ImagePlus will be saved at this path.
     * @return true if save successfully.
     */
    public boolean savePBM(String path)
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        
        FileOutputStream fs = null;
        try
        {
            fs = new FileOutputStream(path);
        }
        catch (FileNotFoundException exp)
        {
            exp.printStackTrace();
            return false;
        }
        PrintStream p = new PrintStream ( fs);
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        // P1 is the plain-text PBM format, where 1 means black. Black pixels (0) are written as 1
        // and every other value as 0, the reverse of the stored values.
        p.println("P1");
        // The header holds width, then height. Each row follows on its own line with a trailing
        // space.
        p.println(width + " " + height);
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    p.print("1 ");
                }
                else
                {
                    p.print("0 ");
                }                
            }
            p.println("");
        }
        // PrintStream does not throw on write errors, so true only means the file could be opened.
        p.close();
        return true;
    }
    
    /**
     * Get the right profile histogram. 
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * Calculate: Number of pixels from right side up to and including the
     * first black pixel.
     * @return right profile histogram, starting from top-to-bottom.
     */    
    public int[] getRightProfiles()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();

        int[] profiles = new int[height];
        for(int y = 0; y < height; y++)
        {            
            // The count includes the first black pixel met from the right. A black pixel in the
            // last column gives 1, and one at x in a row of width w gives w - x. A row with no
            // black pixel gets 0, so 0 only ever means an empty row.
            int profile = 0;
            boolean hasAtLeastOnePixel = false;
            // right to left.
            for(int x = width - 1; x >= 0; x--)
            {                                
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    profile++;
                    break;
                }
                else
                    profile++;
            }
            if (hasAtLeastOnePixel == false)
            {
                profile = 0;
            }
            profiles[y] = profile;
        }
        return profiles;
    }
    
    /**
     * Get the left profile histogram.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * Calculate: Number of pixels from left side up to and including the
     * first black pixel.
     * @return left profile histogram, starting from top-to-bottom.
     */
    public int[] getLeftProfiles()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        int[] profiles = new int[height];
        for(int y = 0; y < height; y++)
        {
            // Counted from the left, including the first black pixel: a first black pixel at x = 3
            // gives 4. A row with no black pixel gets 0.
            int profile = 0;
            boolean hasAtLeastOnePixel = false;
            // left to right
            for(int x = 0; x < width; x++)
            {                                
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    profile++;
                    break;
                }
                else
                    profile++;
            }
            if (hasAtLeastOnePixel == false)
            {
                profile = 0;
            }
            profiles[y] = profile;
        }
        return profiles;
    }
    
    /**
     * Get the top profile histogram.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * Calculate: Number of pixels from top side up to and including the
     * first black pixel.
     * @return top profile histogram, starting from left-to-right.
     */
    public int[] getTopProfiles()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        int[] profiles = new int[width];
        // Each column keeps counting down the rows until its first black pixel, then is frozen by
        // its flag. A black pixel at y = 2 gives 3.
        boolean[] hasAtLeastOnePixel = new boolean[width];
        Arrays.fill(profiles, 0);
        Arrays.fill(hasAtLeastOnePixel, false);                
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                if (hasAtLeastOnePixel[x] == true)
                    continue;
                int pixel = imageProcessor.getPixel(x, y);                
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel[x] = true;
                    profiles[x]++;                    
                }
                else
                    profiles[x]++;
            }
        }
        // Columns without any black pixel have counted up to height and are reset to 0 here.
        for(int i = 0; i < hasAtLeastOnePixel.length; i++)
        {
            if (hasAtLeastOnePixel[i] == false)
                profiles[i] = 0;
        }
        return profiles;
    }
    
    /**
     * Get the bottom profile histogram.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * Calculate: Number of pixels from bottom side up to and including the
     * first black pixel.
     * @return bottom profile histogram, starting from left-to-right.
     */
    public int[] getBottomProfiles() {
        assert (this.imagePlus != null);

        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        int[] profiles = new int[width];
        boolean[] hasAtLeastOnePixel = new boolean[width];
        Arrays.fill(profiles, 0);
        Arrays.fill(hasAtLeastOnePixel, false);
        // Rows are scanned from the bottom, so a black pixel in the last row gives 1 and one at y
        // gives height - y.
        for (int y = height - 1; y >= 0; y--) {
            for (int x = 0; x < width; x++) {
                if (hasAtLeastOnePixel[x] == true) {
                    continue;
                }
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND) {
                    hasAtLeastOnePixel[x] = true;
                    profiles[x]++;
                } else {
                    profiles[x]++;
                }
            }
        }
        // Columns with no black pixel are reset from height to 0.
        for (int i = 0; i < hasAtLeastOnePixel.length; i++) {
            if (hasAtLeastOnePixel[i] == false) {
                profiles[i] = 0;
            }
        }
        return profiles;
    }
    
    /**
     * Return horizontal projection histogram.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * @return horizontal projection histogram.
     */
    public int[] getHorizontalProjectionHistogram()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        // Entry y counts the black pixels in row y; the entries sum to the number of black pixels
        // in the image.
        int[] horizontalProjectionHistogram = new int[height];
        Arrays.fill(horizontalProjectionHistogram, 0);        
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                int pixel = imageProcessor.getPixel(x, y);                
                if (pixel == COLOR_FOREGROUND)
                {
                    horizontalProjectionHistogram[y]++;
                }                
            }
        }
        return horizontalProjectionHistogram;
    }
    
    /**
     * Return vertical projection histogram.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * @return vertical projection histogram.
     */
    public int[] getVerticalProjectionHistogram() {
        assert (this.imagePlus != null);

        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        // Entry x counts the black pixels in column x.
        int[] verticalProjectionHistogram = new int[width];
        Arrays.fill(verticalProjectionHistogram, 0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND) {
                    verticalProjectionHistogram[x]++;
                }
            }
        }
        return verticalProjectionHistogram;
    }
    
    /**
     * Get the profile of the image width, starting from top-to-bottom.
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.
     * Image must be 8bit.
     * @return Width profile histogram, starting from top-to-bottom.
     */
    public int[] getWidthProfiles()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        int[] profiles = new int[height];
        for(int y = 0; y < height; y++)
        {            
            // Both columns are 1-based, so the profile is the span between them inclusive. With
            // width 10 and black pixels only in columns 2 to 5, firstColumn = 3, lastColumn = 6 and
            // the profile is 4. White gaps inside the span are counted too.
            int lastColumn = width;
            int firstColumn = 1;
            
            boolean hasAtLeastOnePixel = false;
            // left to right scan
            for(int x = 0; x < width; x++)
            {                                
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    break;
                }
                else
                    firstColumn++;
            }
            // right to left scan
            for(int x = width - 1; x >= 0; x--)
            {
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    break;
                }
                else
                    lastColumn--;
            }            
            // A row with no black pixel gets 0; a row with one black pixel gets 1.
            if (hasAtLeastOnePixel == true)
            {
                profiles[y] = (lastColumn - firstColumn) + 1;
            }
            else
            {
                profiles[y] = 0;
            }
        }
        return profiles;
    }
    
    /**
     * Get the profile of the image height, starting from left-to-right. 
     * Foreground color is expected to be black.
     * Background color is expected to be white.
     * Image should be binary.Image must be 8bit.
     * @return Height profile histogram, starting from left-to-right.
     */
    public int[] getHeightProfiles()
    {
        assert(this.imagePlus != null);
        
        int width = this.imagePlus.getWidth();
        int height = this.imagePlus.getHeight();
        ImageProcessor imageProcessor = this.imagePlus.getProcessor();
        int[] profiles = new int[width];
        for(int x = 0; x < width; x++)
        {
            boolean hasAtLeastOnePixel = false;
            // Same as getWidthProfiles along a column, with 1-based rows.
            int lastRow = height;
            int firstRow = 1;
            
            // top to bottom
            for(int y = 0; y < height; y++)
            {
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    break;
                }
                else
                    firstRow++;
            }
            // bottom to top
            for(int y = height - 1; y >= 0; y--)
            {                                
                int pixel = imageProcessor.getPixel(x, y);
                if (pixel == COLOR_FOREGROUND)
                {
                    hasAtLeastOnePixel = true;
                    break;
                }
                else
                    lastRow--;
            }            
            if (hasAtLeastOnePixel == true)
            {
                profiles[x] = (lastRow - firstRow) + 1;
            }
            else
            {
                profiles[x] = 0;
            }
        }
        return profiles;
    }

    /**
     * Return a list containing blob images. Each blob is represented in the
     * form of instance of NumberImageProcessor.
     * @return a list containing blob images.
     */
    public NumberImageProcessorList getBlobs()
    {
        assert(this.imagePlus != null);
        ROI[] rois = this.getBlobROIs();        
        NumberImageProcessorList numberImageProcessorList = new NumberImageProcessorList();
        for(int i = 0; i < rois.length; i++)
        {
            // Duplicate makes the copy current, so the source image must be made current again on
            // every pass. Otherwise the next rectangle would be cut from the previous blob.
            WindowManager.setTempCurrentImage(this.imagePlus);        
            IJ.makeRectangle((int)rois[i].x,(int)rois[i].y,(int)rois[i].width,(int)rois[i].height);
            IJ.run("Duplicate...", "null");
            numberImageProcessorList.add(new NumberImageProcessor(WindowManager.getCurrentImage()));             
        }
        return numberImageProcessorList;
    }
    
    /**
     * Return ordered blob based on its position.
     * @param maxXDistanceOfNextDigit maximum x-distance threshold for
     * next digit.
     * @return A list containing blob images. Each blob is represented in the
     * form of instance of NumberImageProcessor.
     */
    public List getSortedBlobs(int maxXDistanceOfNextDigit)
    {
        assert(this.imagePlus != null);
        ROI[] rois = this.getBlobROIs();
        
        // With no blobs the result still holds one group, an empty list, rather than being empty.
        if (rois.length == 0)
        {
            List list = new ArrayList();
            list.add(new NumberImageProcessorList());
            return list;
        }
         
        NumberImageProcessor[] numberImageProcessors = new NumberImageProcessor[rois.length];

        for(int i = 0; i < rois.length; i++)
        {
            WindowManager.setTempCurrentImage(this.imagePlus);
            
            IJ.makeRectangle((int)rois[i].x,(int)rois[i].y,(int)rois[i].width,(int)rois[i].height);
            IJ.run("Duplicate...", "null");
            numberImageProcessors[i] = new NumberImageProcessor(WindowManager.getCurrentImage());             
        }
        
        // A single blob forms a single group and needs no sorting.
        if (rois.length == 1)
        {
            List list = new ArrayList();
            NumberImageProcessorList numberImageProcessorList = new NumberImageProcessorList();
            numberImageProcessorList.add(numberImageProcessors[0]);
            list.add(numberImageProcessorList);
            return list;
        }
        else
        {
            boolean done = true;
            // Sort ascending by left edge x. The scan restarts after every swap. rois and the
            // processors are parallel arrays and must be swapped together so each image stays with
            // its rectangle.
            do
            {
                done = true;
                for(int i = 1; i < rois.length; i++)
                {
                    if (rois[i].x < rois[i - 1].x)
                    {
                        ROI tmpROI = rois[i];
                        NumberImageProcessor tmpNumberImageProcessor = numberImageProcessors[i];
                        
                        rois[i] = rois[i - 1];
                        numberImageProcessors[i] = numberImageProcessors[i - 1];
                        
                        rois[i - 1] = tmpROI;
                        numberImageProcessors[i - 1] = tmpNumberImageProcessor;
                        done = false;
                        break;                        
                    }
                }
            }while (done == false);
        }
        
        List list = new ArrayList();
        
        boolean[] isAddedToList = new boolean[numberImageProcessors.length];
        Arrays.fill(isAddedToList, false);
        
        // Each pass starts a new group from the leftmost blob not yet grouped, and the loop ends
        // once every blob is placed. Each pass marks at least that blob, so the loop terminates.
        while(true)
        {
            int index = 0;
            
            for(index = 0; index < isAddedToList.length; index++)
            {
                // Selecting the left most number.
                if (isAddedToList[index] == false)
                {
                    break;
                }
            }
            
            if (index == isAddedToList.length)
            {
                break;
            }
                     
            NumberImageProcessor minNumberImageProcessor = numberImageProcessors[index];
            ROI minROI = rois[index];      

            NumberImageProcessorList numberImageProcessorList = new NumberImageProcessorList();
            numberImageProcessorList.add(minNumberImageProcessor);
            isAddedToList[index] = true;

            for(int j = index + 1; j < numberImageProcessors.length; j++)
            {
                // A rare situation.
                if (isAddedToList[j] == true)
                {
                    continue;
                }

                // Selecting on that on the same line.
                if ((rois[j].y >= minROI.y && rois[j].y <= (minROI.y+minROI.height)) || 
                    (rois[j].y + rois[j].height >= minROI.y && rois[j].y + rois[j].height <= (minROI.y + minROI.height)) ||
                    (rois[j].y <= minROI.y && rois[j].y + rois[j].height >= minROI.y + minROI.height))
                {
                    // Selecting that very near to minROI.
                    if (Math.abs(rois[j].x - (minROI.x + minROI.width)) > maxXDistanceOfNextDigit)
                    {
                        // Because the blobs are sorted by x, later same-line blobs start no
                        // further left, so the group ends at the first one that is too far.
                        break;
                    }
                    
                    // The newly added blob becomes the reference, so the group grows left to right
                    // one neighbour at a time.
                    minNumberImageProcessor = numberImageProcessors[j];
                    minROI = rois[j];
                    
                    numberImageProcessorList.add(numberImageProcessors[j]);
                    isAddedToList[j] = true;
                }
            }
            list.add(numberImageProcessorList); 
        }
        
        return list;
    }
    
}
