/*
 * Same shape as Reto without the score: a timestamp starting at zero and a challenge number
 * starting at -1, both freely settable.
 */
package net.oblaria.android.norwayexpert.utils.task.dto;

public class RetoErroneo {
	private Long timestamp = new Long(0L);
	private int numeroDelReto = -1;
	
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	public int getNumeroDelReto() {
		return numeroDelReto;
	}
	public void setNumeroDelReto(int numeroDelReto) {
		this.numeroDelReto = numeroDelReto;
	}
}
