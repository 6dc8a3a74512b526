/*
 * Represents a video entry as tipo 2, with the video icon and a MediaVideo ready for playback.
 * fillArticle sets the video fields and builds the MediaVideo from the parsed id, title and image,
 * while fill merges a saved VideoLight into an existing entry.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.grdroid.media.MediaVideo;
import com.tallevel.noticiasplay.R;
import com.tallevel.noticiasplay.objects.VideoLight;

/**
 * Video (tipo 2).
 */
public class ArticuloVideo extends ArticuloBase {
    private int tipoVideo;
    private String providerIdVideo;
    private String videoUrl;
    private String discoverUrl;
    private MediaVideo video;

    public ArticuloVideo() {
        super(2);
    }

    /** Copia los datos del video guardado; un null no cambia nada. */
    public void fill(VideoLight v) {
        if (v == null) return;
        // These four video fields are always overwritten, even with null values from v.
        tipoVideo = v.getTipoVideo();
        providerIdVideo = v.getProviderIdVideo();
        videoUrl = v.getVideoUrl();
        discoverUrl = v.getDiscoverUrl();
        // The descriptive fields are replaced only when v has a value, so an existing title
        // survives a VideoLight that has none.
        if (v.getImageUrl() != null) setImagenUrl(v.getImageUrl());
        if (v.getTitulo() != null) setTitulo(v.getTitulo());
        if (v.getResumen() != null) setResumen(v.getResumen());
        // The VideoLight's share path is stored as tipowss.
        if (v.getSharePath() != null) setTipowss(v.getSharePath());
        if (v.getIt() != null) setIt(v.getIt());
        if (v.getUrlCanonica() != null) setUrlCanonica(v.getUrlCanonica());
        if (v.getGrVideo() != null) setGrVideo(v.getGrVideo());
        // Rebuilt last from the merged values: with id 57, a kept title and v's videoUrl, the
        // MediaVideo gets "57", that title and that URL.
        video = new MediaVideo(String.valueOf(getId()), videoUrl, getTitulo(), getImagenUrl(), null);
    }

    @Override
    public int getMediaIcon() { return R.drawable.ic_video; }

    public int getTipoVideo() { return tipoVideo; }
    public void setTipoVideo(int tipoVideo) { this.tipoVideo = tipoVideo; }
    public String getProviderIdVideo() { return providerIdVideo; }
    public void setProviderIdVideo(String providerIdVideo) { this.providerIdVideo = providerIdVideo; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getDiscoverUrl() { return discoverUrl; }
    public void setDiscoverUrl(String discoverUrl) { this.discoverUrl = discoverUrl; }
    public MediaVideo getVideo() { return video; }
    public void setVideo(MediaVideo video) { this.video = video; }
}
