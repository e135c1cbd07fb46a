package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * A single picture that opens full screen. The parser adds it as a slide; the first one is kept.
 */
public class SingleImage extends PageObject implements Serializable {

    private static final long serialVersionUID = 1L;
    private String body;

    public void addImage(String image) {
        if (body == null) {
            body = image;
        }
    }

    public String getBody() {
        return body;
    }
}
