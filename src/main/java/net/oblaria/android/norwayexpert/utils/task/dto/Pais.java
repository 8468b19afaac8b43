package net.oblaria.android.norwayexpert.utils.task.dto;

/**
 * A country of the list the server sends for the registration.
 */
public class Pais {
	private String idPais;
	private String nombre;
	
	public String getIdPais() {
		return idPais;
	}
	
	public String getNombre() {
		return nombre;
	}
	public void setIdPais(String idPais) {
		this.idPais = idPais;
	}
}
