/*
 * Serializable data holder for one sector: its id, name, price and count of available tickets,
 * exposed through plain getters and setters that store values as given, so instances can be put
 * into a Bundle.
 */
package com.almenex.tickethoy.app.TH;

import java.io.Serializable;

public class Sector implements Serializable {
	private int idSector, Precio, cantEntradasDisponibles;
	private String nombreSector;
	
	public void setIdSector(int idSector) {
		this.idSector = idSector;
	}
	public int getIdSector() {
		return idSector;
	}
	public void setNombreSector(String nombreSector) {
		this.nombreSector = nombreSector;
	}
	public String getNombreSector() {
		return nombreSector;
	}
	public void setPrecio(int precio) {
		Precio = precio;
	}
	public int getPrecio() {
		return Precio;
	}
	public void setCantEntradasDisponibles(int cantEntradasDisponibles) {
		this.cantEntradasDisponibles = cantEntradasDisponibles;
	}
	public int getCantEntradasDisponibles() {
		return cantEntradasDisponibles;
	}
}
