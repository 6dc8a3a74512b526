package com.tallevel.noticiasplay.objects;

import java.io.Serializable;

/**
 * Valores de Infostats III de una seccion: modulo, id y fecha de publicacion.
 */
public class Infostats3 implements Serializable {
    private String idMod;
    private String idFp;
    private String fechaPub;

    public String getIdMod() { return idMod; }
    public void setIdMod(String idMod) { this.idMod = idMod; }
    public String getIdFp() { return idFp; }
    public void setIdFp(String idFp) { this.idFp = idFp; }
    public String getFechaPub() { return fechaPub; }
    public void setFechaPub(String fechaPub) { this.fechaPub = fechaPub; }
}
