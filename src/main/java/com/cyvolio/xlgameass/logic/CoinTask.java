/*
 * Serializable value object of four integers: type, max, fin and left. It only stores and returns
 * them and does not keep them consistent with each other, so left is not derived from max and fin.
 */
package com.cyvolio.xlgameass.logic;

import java.io.Serializable;

public class CoinTask implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -8609174480598820906L;
	
	private int type = 0;
	private int max = 0;
	private int fin = 0;
	private int left = 0;
	
	public CoinTask(){
	}
	
	public CoinTask(int type, int max, int fin, int left){
		this.type = type;
		this.max = max;
		this.fin = fin;
		this.left = left;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}
	
	public void setFin(int fin) {
		this.fin = fin;
	}

	public int getFin() {
		return fin;
	}
	
	public void setLeft(int left) {
		this.left = left;
	}

	public int getLeft() {
		return left;
	}

}
