/*
 * A photo-free media element that carries a video's data as plain accessors. It extends
 * MediaElement, and its constructor fixes the inherited media type to TYPE_VIDEO, so
 * MediaElement.create(2) and new VideoLight() both report type 2. The fields hold identifiers,
 * texts, several urls and a nested GrVideo, with no validation or defaults beyond Java's. The
 * inherited imgVertical flag and media type serialize along with these fields.
 */
package com.tallevel.noticiasplay.objects;

/**
 * Datos de un video, como elemento prime o como contenido de un ArticuloVideo.
 */
public class VideoLight extends MediaElement {
    private String imageUrl;
    /**
     * idVideo is an int while providerIdVideo is a String; they are stored independently and
     * neither is derived from the other.
     */
    private int idVideo;
    private int tipoVideo;
    private String titulo;
    private String resumen;
    private String categoria;
    private String sharePath;
    private String providerIdVideo;
    private String videoUrl;
    private String discoverUrl;
    private String infostatsIdfp;
    private String infostatsFechapub;
    private String it;
    private String urlCanonica;
    private int cxSiteIndex;
    /**
     * Held by reference. GrVideo must be Serializable too, or serializing a VideoLight whose
     * grVideo is set throws NotSerializableException.
     */
    private GrVideo grVideo;

    /**
     * Calls the protected MediaElement constructor with TYPE_VIDEO (2). The inherited setMediaType
     * can still overwrite that value afterwards.
     */
    public VideoLight() {
        super(TYPE_VIDEO);
    }

    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getIdVideo() { return idVideo; }
    public void setIdVideo(int idVideo) { this.idVideo = idVideo; }
    public int getTipoVideo() { return tipoVideo; }
    public void setTipoVideo(int tipoVideo) { this.tipoVideo = tipoVideo; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getResumen() { return resumen; }
    public void setResumen(String resumen) { this.resumen = resumen; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getSharePath() { return sharePath; }
    public void setSharePath(String sharePath) { this.sharePath = sharePath; }
    public String getProviderIdVideo() { return providerIdVideo; }
    public void setProviderIdVideo(String providerIdVideo) { this.providerIdVideo = providerIdVideo; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getDiscoverUrl() { return discoverUrl; }
    public void setDiscoverUrl(String discoverUrl) { this.discoverUrl = discoverUrl; }
    public String getInfostatsIdfp() { return infostatsIdfp; }
    public void setInfostatsIdfp(String infostatsIdfp) { this.infostatsIdfp = infostatsIdfp; }
    public String getInfostatsFechapub() { return infostatsFechapub; }
    public void setInfostatsFechapub(String infostatsFechapub) { this.infostatsFechapub = infostatsFechapub; }
    public String getIt() { return it; }
    public void setIt(String it) { this.it = it; }
    public String getUrlCanonica() { return urlCanonica; }
    public void setUrlCanonica(String urlCanonica) { this.urlCanonica = urlCanonica; }
    public int getCxSiteIndex() { return cxSiteIndex; }
    public void setCxSiteIndex(int cxSiteIndex) { this.cxSiteIndex = cxSiteIndex; }
    public GrVideo getGrVideo() { return grVideo; }
    public void setGrVideo(GrVideo grVideo) { this.grVideo = grVideo; }
}
