/*
 * Serializable holder for one show: its numeric ID, a display date text, a date string and its
 * list of sectors. Serializing it also writes each Sector in the list.
 */
package com.almenex.tickethoy.app.TH;

import java.io.Serializable;
import java.util.ArrayList;

public class Funcion implements Serializable{

	private int idFuncion;
	private String FechaTextFuncion;
	private String Fecha;
	private ArrayList<Sector> Sectores;
	
	public Funcion(){
		// The list starts empty, so getSectores never returns null. It returns the live list, so
		// changes a caller makes affect this object.
		Sectores = new ArrayList<Sector>();
	}
	
	public void setIdFuncion(int idFuncion){
		this.idFuncion = idFuncion;
	}
	public int getIdFuncion(){
		return idFuncion;
	}
	
	public void setFechaTextFuncion(String FechaTextFuncion){
		this.FechaTextFuncion = FechaTextFuncion;
	}
	public String getFechaTextFuncion(){
		return this.FechaTextFuncion;
	}
	
	public void setFecha(String Fecha){
		this.Fecha = Fecha;
	}
	public String getFecha(){
		return this.Fecha;
	}
	
	public void addSector(Sector sector){
		this.Sectores.add(sector);
	}
	public ArrayList<Sector> getSectores(){
		return this.Sectores;
	}
}
