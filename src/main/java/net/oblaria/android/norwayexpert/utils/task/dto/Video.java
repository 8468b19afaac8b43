/*
 * Wraps a single video number, which stays -1 until setNumeroDeVideo assigns one.
 */
package net.oblaria.android.norwayexpert.utils.task.dto;

public class Video {
	private int numeroDeVideo = -1;

	public int getNumeroDeVideo() {
		return numeroDeVideo;
	}

	public void setNumeroDeVideo(int numeroDeVideo) {
		this.numeroDeVideo = numeroDeVideo;
	}
}
