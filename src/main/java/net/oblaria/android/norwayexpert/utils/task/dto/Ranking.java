package net.oblaria.android.norwayexpert.utils.task.dto;

/**
 * One row of the ranking as the server sends it.
 */
public class Ranking {
	private String posicion;
	private String usuario;
	private String agencia;
	private String puntos;
	
	public String getPosicion() {
		return posicion;
	}
	
	public String getUsuario() {
		return usuario;
	}
	
	public String getAgencia() {
		return agencia;
	}
	
	public String getPuntos() {
		return puntos;
	}
}
