package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.R;

/**
 * Audio (tipo 4), tambien elemento de la lista de reproduccion.
 */
public class ArticuloAudio extends ArticuloBase {
    private String mp3Url;

    public ArticuloAudio() {
        super(4);
    }

    @Override
    public int getMediaIcon() { return R.drawable.ic_audio_wave; }

    public String getMp3Url() { return mp3Url; }
    public void setMp3Url(String mp3Url) { this.mp3Url = mp3Url; }
}
