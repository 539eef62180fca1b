package com.cyvolio.xlgameass.logic;

/**
 * One coin income of a day: what it was for (the server's type detail) and how many coins.
 */
public class IncomeInfo {
	private String type;
	private double num = 0;

	public IncomeInfo() {
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public double getNum() {
		return num;
	}
}
