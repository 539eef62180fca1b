/*
 * Contract for turning signal, latency and memory readings into an integer score and a verdict
 * string.
 */
package com.cyvolio.xlgameass.logic.accvalue;

/**
 * 加速评分计算接口
 */
public interface ScoreCalcImpl {
	public static class CalcRslt {
		public int score;
		public String evaluation;
	}
	CalcRslt calc(int signal, int latency, int memPercentage,long freeMem);
}
