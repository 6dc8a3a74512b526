/*
 * Holds the fields shared by every element of a front page or detail. tipo tells which subclass an
 * element is, and createArticle builds the matching subclass for a code. filterArticles keeps only
 * the elements read in the detail, and isLibre, isLibreReg and canRequestTrial turn the integer
 * flags into booleans. Subclasses may override getLayoutId and getMediaIcon, and every other
 * member is a plain field with no checks. Since the class is Serializable, any non-null GrVideo,
 * HubInfo or ArticuloExtras it holds must itself be serializable, or writing the element throws
 * NotSerializableException.
 */
package com.tallevel.noticiasplay.articles.data;

import com.tallevel.noticiasplay.R;
import com.tallevel.noticiasplay.objects.GrVideo;
import com.tallevel.noticiasplay.objects.HubInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base de todo elemento de una portada o detalle. tipo indica la clase concreta (ver createArticle).
 */
public abstract class ArticuloBase implements Serializable {
    private int id;
    private int idProducto;
    /**
     * The constructor sets this to the subclass's code, but setTipo can change it later.
     * createArticle does that for the personalize codes.
     */
    private int tipo;
    /**
     * Read by isLibre: only 1 means free, and every other value, 0 included, means closed.
     */
    private int libre;
    /**
     * Read by isLibreReg the same way: only 1 gives true.
     */
    private int libreReg;
    private String titulo;
    private String tituloDetalle;
    private String resumen;
    private String categoria;
    private String fechaPub;
    private String fechaHora;
    private String autor;
    private String urlCanonica;
    private int cxSiteIndex;
    private String tipoFormato;
    private String imagenUrl;
    private String imagenUrlDetalle;
    private String infostatsIdfp;
    private String infostatsFechapub;
    private String it;
    private String tipowss;
    private String totalComentarios;
    private int totalFotogalerias;
    private int totalVideos;
    private String idSistema;
    private String idCatalogo;
    private String origen;
    private String widgetId;
    private GrVideo grVideo;
    /**
     * The base class leaves this null, and ArticuloAir's constructor fills it with its own
     * HubInfo.
     */
    private HubInfo hubInfo;
    private ArticuloExtras extras;
    private int index;
    private boolean sendPutEvento;
    private String recommendationId;
    private String clickHitUrl;
    /**
     * Both method fields start as "get", so an element whose data never sets them keeps that
     * value. The two hit URLs, by contrast, start as null.
     */
    private String clickUrlMethod = "get";
    private String impresionHitUrl;
    private String impresionHitMethod = "get";

    /**
     * Protected, so elements are built only through subclasses, and each subclass passes its own
     * fixed code.
     */
    protected ArticuloBase(int tipo) {
        this.tipo = tipo;
    }

    /**
     * Crea el articulo que corresponde al tipo: 1 Articulo, 2 ArticuloVideo, 3 Galeria,
     * 4 ArticuloAudio, 5 Anuncio, 6 ArticuloRiel, 7 ArticuloWeb, 8 ArticuloOpinion,
     * 9 ArticuloHeader, 100 ArticuloAir, 101, 106, 206 y 207 ArticuloPersonalize. Para otro tipo
     * regresa null.
     */
    public static ArticuloBase createArticle(int tipo) {
        // Maps each code to a new, empty instance of its subclass. For example, createArticle(5)
        // returns an Anuncio whose tipo is 5 from its own constructor. Every field other than tipo
        // keeps its default until the caller fills it.
        switch (tipo) {
            case 1: return new Articulo();
            case 2: return new ArticuloVideo();
            case 3: return new Galeria();
            case 4: return new ArticuloAudio();
            case 5: return new Anuncio();
            case 6: return new ArticuloRiel();
            case 7: return new ArticuloWeb();
            case 8: return new ArticuloOpinion();
            case 9: return new ArticuloHeader();
            case 100: return new ArticuloAir();
            // These four codes share one class, so setTipo stores the code that was asked for and
            // keeps them apart. For example, createArticle(206) returns an ArticuloPersonalize
            // whose getTipo is 206.
            case 101:
            case 106:
            case 206:
            case 207: {
                ArticuloPersonalize p = new ArticuloPersonalize();
                p.setTipo(tipo);
                return p;
            }
            // Any other code, such as 0, 10 or a negative one, returns null, so the caller must
            // check the result before using it.
            default: return null;
        }
    }

    /**
     * Deja solo los elementos que se leen en el detalle (articulos, opiniones y articulos
     * parciales), en el mismo orden.
     */
    public static List<ArticuloBase> filterArticles(List<ArticuloBase> articulos) {
        // A new list is always returned, empty for null input, so callers need no null check, and
        // changes to it never touch the input list.
        List<ArticuloBase> result = new ArrayList<>();
        if (articulos == null) return result;
        for (ArticuloBase a : articulos) {
            // instanceof also matches subclasses of these three types and is false for null, so
            // null entries are dropped. For example, [Articulo, Anuncio, null, ArticuloOpinion]
            // gives [Articulo, ArticuloOpinion].
            if (a instanceof Articulo || a instanceof ArticuloOpinion || a instanceof ArticuloParcial) {
                result.add(a);
            }
        }
        // The order of the input is kept, because elements are appended as the loop meets them.
        return result;
    }

    /**
     * Only exactly 1 counts as free; 0, 2 or -1 all read as closed, and canRequestTrial is true
     * for all of them.
     */
    public boolean isLibre() { return libre == 1; }

    /**
     * Same rule as isLibre, applied to libreReg; the two flags are independent, so an element can
     * be closed and still give true here.
     */
    public boolean isLibreReg() { return libreReg == 1; }

    /** Solo el contenido cerrado puede pedir una prueba. */
    public boolean canRequestTrial() { return !isLibre(); }

    /** Layout del detalle de este elemento. */
    public int getLayoutId() { return R.layout.fragment_detail; }

    /** Icono (drawable) del tipo de medio; 0 cuando no lleva. */
    public int getMediaIcon() { return 0; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIdProducto() { return idProducto; }
    public void setIdProducto(int idProducto) { this.idProducto = idProducto; }
    /**
     * This can differ from the code the constructor set if setTipo ran later, as it does for the
     * personalize codes in createArticle.
     */
    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }
    /**
     * The raw integer is also readable here, and isLibre is only its comparison with 1.
     */
    public int getLibre() { return libre; }
    public void setLibre(int libre) { this.libre = libre; }
    public int getLibreReg() { return libreReg; }
    public void setLibreReg(int libreReg) { this.libreReg = libreReg; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public String getTituloDetalle() { return tituloDetalle; }
    public void setTituloDetalle(String tituloDetalle) { this.tituloDetalle = tituloDetalle; }
    public String getResumen() { return resumen; }
    public void setResumen(String resumen) { this.resumen = resumen; }
    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }
    public String getFechaPub() { return fechaPub; }
    public void setFechaPub(String fechaPub) { this.fechaPub = fechaPub; }
    public String getFechaHora() { return fechaHora; }
    public void setFechaHora(String fechaHora) { this.fechaHora = fechaHora; }
    public String getAutor() { return autor; }
    public void setAutor(String autor) { this.autor = autor; }
    public String getUrlCanonica() { return urlCanonica; }
    public void setUrlCanonica(String urlCanonica) { this.urlCanonica = urlCanonica; }
    public int getCxSiteIndex() { return cxSiteIndex; }
    public void setCxSiteIndex(int cxSiteIndex) { this.cxSiteIndex = cxSiteIndex; }
    public String getTipoFormato() { return tipoFormato; }
    public void setTipoFormato(String tipoFormato) { this.tipoFormato = tipoFormato; }
    public String getImagenUrl() { return imagenUrl; }
    public void setImagenUrl(String imagenUrl) { this.imagenUrl = imagenUrl; }
    public String getImagenUrlDetalle() { return imagenUrlDetalle; }
    public void setImagenUrlDetalle(String imagenUrlDetalle) { this.imagenUrlDetalle = imagenUrlDetalle; }
    public String getInfostatsIdfp() { return infostatsIdfp; }
    public void setInfostatsIdfp(String infostatsIdfp) { this.infostatsIdfp = infostatsIdfp; }
    public String getInfostatsFechapub() { return infostatsFechapub; }
    public void setInfostatsFechapub(String infostatsFechapub) { this.infostatsFechapub = infostatsFechapub; }
    public String getIt() { return it; }
    public void setIt(String it) { this.it = it; }
    public String getTipowss() { return tipowss; }
    public void setTipowss(String tipowss) { this.tipowss = tipowss; }
    public String getTotalComentarios() { return totalComentarios; }
    public void setTotalComentarios(String totalComentarios) { this.totalComentarios = totalComentarios; }
    public int getTotalFotogalerias() { return totalFotogalerias; }
    public void setTotalFotogalerias(int totalFotogalerias) { this.totalFotogalerias = totalFotogalerias; }
    public int getTotalVideos() { return totalVideos; }
    public void setTotalVideos(int totalVideos) { this.totalVideos = totalVideos; }
    public String getIdSistema() { return idSistema; }
    public void setIdSistema(String idSistema) { this.idSistema = idSistema; }
    public String getIdCatalogo() { return idCatalogo; }
    public void setIdCatalogo(String idCatalogo) { this.idCatalogo = idCatalogo; }
    public String getOrigen() { return origen; }
    public void setOrigen(String origen) { this.origen = origen; }
    public String getWidgetId() { return widgetId; }
    public void setWidgetId(String widgetId) { this.widgetId = widgetId; }
    public GrVideo getGrVideo() { return grVideo; }
    public void setGrVideo(GrVideo grVideo) { this.grVideo = grVideo; }
    /**
     * Shared as set, not copied, so changes made through the returned HubInfo affect this element.
     */
    public HubInfo getHubInfo() { return hubInfo; }
    public void setHubInfo(HubInfo hubInfo) { this.hubInfo = hubInfo; }
    public ArticuloExtras getExtras() { return extras; }
    public void setExtras(ArticuloExtras extras) { this.extras = extras; }
    /**
     * Like every other field, this is stored without any range check; any int is accepted.
     */
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public boolean getSendPutEvento() { return sendPutEvento; }
    public void setSendPutEvento(boolean sendPutEvento) { this.sendPutEvento = sendPutEvento; }
    public String getRecommendationId() { return recommendationId; }
    public void setRecommendationId(String recommendationId) { this.recommendationId = recommendationId; }
    public String getClickHitUrl() { return clickHitUrl; }
    public void setClickHitUrl(String clickHitUrl) { this.clickHitUrl = clickHitUrl; }
    /**
     * Returns whatever was last set, including null, which replaces the "get" default.
     */
    public String getClickUrlMethod() { return clickUrlMethod; }
    public void setClickUrlMethod(String clickUrlMethod) { this.clickUrlMethod = clickUrlMethod; }
    public String getImpresionHitUrl() { return impresionHitUrl; }
    public void setImpresionHitUrl(String impresionHitUrl) { this.impresionHitUrl = impresionHitUrl; }
    public String getImpresionHitMethod() { return impresionHitMethod; }
    public void setImpresionHitMethod(String impresionHitMethod) { this.impresionHitMethod = impresionHitMethod; }
}
