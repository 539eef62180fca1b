package com.cyvolio.xlgameass.logic.accvalue;

public class AccBlink{
	/**
	 * Zero fails isLatencyValid, so until a latency arrives it is shown as "--".
	 */
	private final static int INVALID_LATENCY = 0;
	private int signal = 60;// [0~100]
	private int latency = INVALID_LATENCY; //[0~1000]
	private int memPercentage = 50;
	private long memAva = 0;
	private int score;
	private String evaluation;
	
	public AccBlink(){
		score = 0;
		evaluation = "";
	}
	/**
	 * @return the signal
	 */
	public int getSignal() {
		return signal;
	}
	/**
	 * @param signal the signal to set
	 */
	public void setSignal(int signal) {
		this.signal = signal;
	}
	/**
	 * @return the latency
	 */
	public int getLatency() {
		return latency;
	}
	/**
	 * @param latency the latency to set
	 */
	public void setLatency(int latency) {
		this.latency = latency;
	}
	
	/**
	 * @return the memory
	 */
	public int getMemory() {
		return memPercentage;
	}
	/**
	 * @param memory the memory to set
	 */
	public void setMemory(int memory) {
		this.memPercentage = memory;
	}
	/**
	 * @return the available memory
	 */
	public long getMemAva() {
		return memAva;
	}
	/**
	 * @param ava the available memory to set
	 */
	public void setMemAva(long ava) {
		this.memAva = ava;
	}
	/**
	 * @return the score
	 */
	public int getScore() {
		
		ScoreCalcImpl calculator=new ScoreCalculatorSpoofing();
		ScoreCalcImpl.CalcRslt cr=calculator.calc(signal, latency, memPercentage, memAva);
		evaluation= cr.evaluation;
		score=cr.score;
		return score;
	}
	/**
	 * @return the evaluation
	 */
	public String getEvaluation() {
		return evaluation;
	}
	
	public static boolean isLatencyValid(int l){
		return l > 0 && l <= 1000;
	}
	
	public String getLatencyString(){
		String ret;
		if(isLatencyValid(latency)){
			ret = latency + "";
			
		} else {
			ret = "--";
		}
		return ret;
	}
	
	/**
	 * Only 1 to 100 is shown; anything else, including 0, shows "--".
	 */
	public String getSignalString(){
		String ret;
		if(signal > 0 && signal <= 100){
			ret = signal + "";
			
		} else {
			ret = "--";
		}
		return ret;
	}
	
	/**
	 * Negatives become 0; values above 300 are replaced by a random value from 290 up to, but not
	 * including, 310, so 1200 shows as about 290 to 309.
	 */
	public static int latencyTransform(int original){
		if(original < 0){
			original = 0;
		}
		else if(original > 300){
			original = (int)(Math.random() * 20 + 290);
		}
		return original;
	}
}
