package net.lanlemex.viewer.utils;

import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;

/**
 * This class will recalculate sizes of images to properly fit in the container. There is exist image of size1 and container with size2.Size1 and size2 is different and we need to
 * calculate new size for image which will fit in the container.
 */
public class TransformationUtil {

    /*
    * Calculates size of image inscribed into the desired area keeping image aspect ratio
    * return: new Size of image to fit to maxTargetSize
    * imageSize is a Size of image to process
    * maxTargetSize is a size to which image will inscribed
    * */

    public static Size getInscribedImageSizePortrait(Size imageSize, Size maxTargetSize) {
        int targetW;
        int targetH;
        //assumption that we need to add white bands to the top and bottom

        //right proportion if add top and bottom bands with white image's part
        targetH = maxTargetSize.height;
        targetW = Math.round(((float) imageSize.width * maxTargetSize.height) / imageSize.height);


        //check whether we get right image size or not
        if (targetW > maxTargetSize.width) {

            //add bands to the left and right side
            int altW = maxTargetSize.width;
            int altH = Math.round(((float) imageSize.height * maxTargetSize.width) / imageSize.width);

            // If the width fit is not strictly shorter, the over-wide height-based size is still
            // returned.
            if (altH < maxTargetSize.height) {
                return new Size(altW, altH);
            }
        }

        return new Size(targetW, targetH);
    }

    /**
     * Mirror of the portrait case: fills the width first. Example: 2000x1000 into 800x600 gives
     * 800x400.
     */
    public static Size getInscribedImageSizeLandscape(Size imageSize, Size maxTargetSize) {
        int targetW;
        int targetH;

        //assumption that we need to add white bands to the left and right sides

        //right proportion if add left and right bands with white image's part
        targetW = maxTargetSize.width;
        targetH = Math.round(((float) imageSize.height * maxTargetSize.width) / imageSize.width);

        //check whether we get right image size or not
        if (targetH > maxTargetSize.height) {

            //add bands to the top and bottom
            int altH = maxTargetSize.height;
            int altW = Math.round(((float) imageSize.width * maxTargetSize.height) / imageSize.height);

            // If the height fit is not strictly narrower, the over-tall width-based size is still
            // returned.
            if (altW < maxTargetSize.width) {
                return new Size(altW, altH);
            }
        }

        return new Size(targetW, targetH);
    }

}
