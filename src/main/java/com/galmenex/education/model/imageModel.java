/*
 * Holds one image attached to a request as a database bean: a display name, the download url, the
 * owning requestId and the image's own id, all strings.
 */
package com.galmenex.education.model;

/** A request's image under "imageRequest/<requestId>/<id>". */
public class imageModel {
    private String nameImage, urlImage, requestId, id;

    /**
     * Empty constructor for the database mapper, which fills the four fields through the setters.
     */
    public imageModel() {
    }

    public imageModel(String nameImage, String urlImage, String requestId, String id) {
        this.nameImage = nameImage;
        this.urlImage = urlImage;
        this.requestId = requestId;
        this.id = id;
    }

    public String getNameImage() { return nameImage; }
    public void setNameImage(String nameImage) { this.nameImage = nameImage; }
    public String getUrlImage() { return urlImage; }
    public void setUrlImage(String urlImage) { this.urlImage = urlImage; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
