/*
 * Holds one challenge record: a timestamp, a float score and the challenge number, read and
 * written through plain getters and setters that check nothing.
 */
package net.oblaria.android.norwayexpert.utils.task.dto;

public class Reto {
	private Long timestamp = new Long(0L);
	private float puntuacion = 0f;
	/**
	 * Stays -1 until setNumeroDelReto is called.
	 */
	private int numeroDelReto = -1;
	
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public float getPuntuacion() {
		return puntuacion;
	}
	public void setPuntuacion(float puntuacion) {
		this.puntuacion = puntuacion;
	}
	public int getNumeroDelReto() {
		return numeroDelReto;
	}
	public void setNumeroDelReto(int numeroDelReto) {
		this.numeroDelReto = numeroDelReto;
	}
}
