/*
 * Holds one portada section as plain mutable properties with no logic. Every getter returns its
 * field and every setter stores the value as given, with no validation. Unset strings therefore
 * read null, numbers 0 and flags false. Two fields, libre and iS3IdMod, each have two getters that
 * read the same value, so either spelling can be used to read them.
 */
package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Seccion de portada, tal como se guarda en la tabla Seccion.
 */
public class Seccion implements Serializable {
    private int id;
    private int uid;
    private int tipoPortada;
    /**
     * A String, unlike the int id and uid above, so category ids that are not numbers are kept as
     * they come.
     */
    private String idCateg;
    private String infostatsIdfp;
    private String infostatsFechapub;
    private String nombre;
    private String feedUrl;
    /**
     * The only long field; copying it into an int would truncate values beyond int range.
     */
    private long timestamp;
    private int grcIdSubc;
    private int idOpinion;
    /**
     * Read through getVisible rather than an is-prefixed getter; false until setVisible is called.
     */
    private boolean visible;
    private int buscador;
    private String nombreEi;
    private int posicion;
    /**
     * checkSum and checksumIndividual are independent fields with their own accessors, so setting
     * one leaves the other unchanged.
     */
    private String checkSum;
    private String checksumIndividual;
    private int media;
    private String txtColor;
    private int idGrupo;
    private String bkgUrl;
    private String description;
    private String headerUrl;
    private String logoUrl;
    private String urlCanonica;
    private String previewUrl;
    private String style;
    /**
     * tipoP is a separate field from tipoPortada, each with its own accessors; writing one does
     * not touch the other.
     */
    private int tipoP;
    private int alertas;
    private int ca;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public int getTipoPortada() { return tipoPortada; }
    public void setTipoPortada(int tipoPortada) { this.tipoPortada = tipoPortada; }
    public String getIdCateg() { return idCateg; }
    public void setIdCateg(String idCateg) { this.idCateg = idCateg; }
    public String getInfostatsIdfp() { return infostatsIdfp; }
    public void setInfostatsIdfp(String infostatsIdfp) { this.infostatsIdfp = infostatsIdfp; }
    public String getInfostatsFechapub() { return infostatsFechapub; }
    public void setInfostatsFechapub(String infostatsFechapub) { this.infostatsFechapub = infostatsFechapub; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public int getGrcIdSubc() { return grcIdSubc; }
    public void setGrcIdSubc(int grcIdSubc) { this.grcIdSubc = grcIdSubc; }
    public int getIdOpinion() { return idOpinion; }
    public void setIdOpinion(int idOpinion) { this.idOpinion = idOpinion; }
    /**
     * Returns the same flag that setVisible stores; there is no isVisible alias.
     */
    public boolean getVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public int getBuscador() { return buscador; }
    public void setBuscador(int buscador) { this.buscador = buscador; }
    public String getNombreEi() { return nombreEi; }
    public void setNombreEi(String nombreEi) { this.nombreEi = nombreEi; }
    public int getPosicion() { return posicion; }
    public void setPosicion(int posicion) { this.posicion = posicion; }
    public String getCheckSum() { return checkSum; }
    public void setCheckSum(String checkSum) { this.checkSum = checkSum; }
    public String getChecksumIndividual() { return checksumIndividual; }
    public void setChecksumIndividual(String checksumIndividual) { this.checksumIndividual = checksumIndividual; }
    public int getMedia() { return media; }
    public void setMedia(int media) { this.media = media; }
    public String getTxtColor() { return txtColor; }
    public void setTxtColor(String txtColor) { this.txtColor = txtColor; }
    public int getIdGrupo() { return idGrupo; }
    public void setIdGrupo(int idGrupo) { this.idGrupo = idGrupo; }
    public String getBkgUrl() { return bkgUrl; }
    public void setBkgUrl(String bkgUrl) { this.bkgUrl = bkgUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getHeaderUrl() { return headerUrl; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getUrlCanonica() { return urlCanonica; }
    public void setUrlCanonica(String urlCanonica) { this.urlCanonica = urlCanonica; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public int getTipoP() { return tipoP; }
    public void setTipoP(int tipoP) { this.tipoP = tipoP; }
    public int getAlertas() { return alertas; }
    public void setAlertas(int alertas) { this.alertas = alertas; }
    public int getCa() { return ca; }
    public void setCa(int ca) { this.ca = ca; }

    /**
     * Declared after the accessor block but serialized like every other non-transient field; they
     * start as false and null.
     */
    private boolean libre;
    private String iS3IdMod;

    /**
     * isLibre and getlibre both return libre, so they always agree; setLibre is the only writer.
     */
    public boolean isLibre() { return libre; }
    public boolean getlibre() { return libre; }
    public void setLibre(boolean libre) { this.libre = libre; }
    /**
     * getIS3IdMod and getIs3IdMod differ only in letter case and both return iS3IdMod; setIS3IdMod
     * is its only setter.
     */
    public String getIS3IdMod() { return iS3IdMod; }
    public String getIs3IdMod() { return iS3IdMod; }
    public void setIS3IdMod(String iS3IdMod) { this.iS3IdMod = iS3IdMod; }
}
