package net.lanlemex.viewer.data.model.journal;

/**
 * Tappable area on a page. With a link (web, mailto:, tel:, skype:) it opens that; without one it
 * goes to page number (1-based) of the journal.
 */
public class Link extends PageObject {

    private String link;
    private String imagePath;
    private int number;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
