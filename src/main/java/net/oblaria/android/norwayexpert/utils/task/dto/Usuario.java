/*
 * Holds a user's record as the server returns it, read only through getters. Nothing in this class
 * sets the fields, so each value comes from the JSON mapping or stays at its default.
 */
package net.oblaria.android.norwayexpert.utils.task.dto;

/**
 * A user as the server sends it; Gson fills the fields from the JSON keys of the same names.
 */
public class Usuario {
	private String usuario;
	private String nombre;
	private String apellidos;
	private String movil;
	private String email;
	private String nombreAgencia;
	private String tipoCalleAgencia;
	private String calleAgencia;
	private String poblacionAgencia;
	private String provinciaAgencia;
	private String codigoPostalAgencia;
	private String idPais;
	private String pais;
	private String idIdioma;
	/**
	 * This is a boxed Long, so a missing key leaves null, whereas ultimoAcceso and puntuacion fall
	 * back to 0.
	 */
	private Long fechaInicioReto;
	private long ultimoAcceso;
	/**
	 * GameModeTest checks this against the score shown in the result dialog at the end of a
	 * challenge.
	 */
	private int puntuacion;
	/**
	 * The challenge lists are text. GameModeTest compares them trimmed, reading "1" here and "2"
	 * in retosErroneos after challenge 1 is passed and challenge 2 is failed.
	 */
	private String retosRealizados;
	private String retosErroneos;
	private String videosVistos;
	
	public String getUsuario() {
		return usuario;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public String getApellidos() {
		return apellidos;
	}
	
	public String getMovil() {
		return movil;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getNombreAgencia() {
		return nombreAgencia;
	}
	
	public String getTipoCalleAgencia() {
		return tipoCalleAgencia;
	}
	
	public String getCalleAgencia() {
		return calleAgencia;
	}
	
	public String getPoblacionAgencia() {
		return poblacionAgencia;
	}
	
	public String getProvinciaAgencia() {
		return provinciaAgencia;
	}
	
	public String getCodigoPostalAgencia() {
		return codigoPostalAgencia;
	}
	
	public String getIdPais() {
		return idPais;
	}
	
	public String getPais() {
		return pais;
	}
	
	public String getIdIdioma() {
		return idIdioma;
	}
	
	public Long getFechaInicioReto() {
		return fechaInicioReto;
	}
	
	public long getUltimoAcceso() {
		return ultimoAcceso;
	}
	
	public int getPuntuacion() {
		return puntuacion;
	}
	
	public String getRetosRealizados() {
		return retosRealizados;
	}
	
	public String getRetosErroneos() {
		return retosErroneos;
	}
	
	public String getVideosVistos() {
		return videosVistos;
	}
}
