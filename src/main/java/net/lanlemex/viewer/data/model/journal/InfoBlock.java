package net.lanlemex.viewer.data.model.journal;

/**
 * Picture that slides out of its rectangle when tapped (XML element SlideObject). Position is the
 * side the hidden picture is pushed to, clockwise from the top: 0 top, 1 top-right, 2 right,
 * 3 bottom-right, 4 bottom, 5 bottom-left, 6 left, 7 top-left. The offsets say how far.
 */
public class InfoBlock extends PageObject {

    private int xOffset;
    private int yOffset;
    private String imagePath;
    private int position = -1;
    private int xMultiplier;
    private int yMultiplier;

    /**
     * Turns the position into the direction of the displacement: -1 up/left, 1 down/right, 0 none.
     */
    public void calculateParamsAfterParsing() {
        switch (position) {
            case 0:
                xMultiplier = 0;
                yMultiplier = -1;
                break;
            case 1:
                xMultiplier = 1;
                yMultiplier = -1;
                break;
            case 2:
                xMultiplier = 1;
                yMultiplier = 0;
                break;
            case 3:
                xMultiplier = 1;
                yMultiplier = 1;
                break;
            case 4:
                xMultiplier = 0;
                yMultiplier = 1;
                break;
            case 5:
                xMultiplier = -1;
                yMultiplier = 1;
                break;
            case 6:
                xMultiplier = -1;
                yMultiplier = 0;
                break;
            case 7:
                xMultiplier = -1;
                yMultiplier = -1;
                break;
            default:
                xMultiplier = 0;
                yMultiplier = 0;
        }
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getXMultiplier() {
        return xMultiplier;
    }

    public int getYMultiplier() {
        return yMultiplier;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
