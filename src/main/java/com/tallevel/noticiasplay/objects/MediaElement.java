package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Elemento multimedia principal (prime) de un articulo: foto (8) o video (2).
 */
public class MediaElement implements Serializable {
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FOTO = 8;

    private int mediaType;
    private boolean imgVertical;

    public MediaElement() {
    }

    protected MediaElement(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Crea el elemento que corresponde al tipo: 8 Foto, 2 VideoLight, cualquier otro un
     * MediaElement generico con ese tipo.
     */
    public static MediaElement create(int type) {
        switch (type) {
            case TYPE_FOTO:
                return new Foto();
            case TYPE_VIDEO:
                return new VideoLight();
            default:
                return new MediaElement(type);
        }
    }

    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public boolean isImgVertical() { return imgVertical; }
    public void setImgVertical(boolean imgVertical) { this.imgVertical = imgVertical; }
}
