/*
 * Averages a memory score and the given signal, plus a latency score when the latency is valid,
 * then maps the float result to one of four verdicts.
 */
package com.cyvolio.xlgameass.logic.accvalue;

import android.content.Context;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.NetworkUtil;

public class ScoreCalculatorNormal implements ScoreCalcImpl {
@Override
public CalcRslt calc(int signal,int latency,int memPercentage,long freeMem) {
	CalcRslt cr = new CalcRslt();
	Context ctx = AssApplication.getInstance();
	float score = 0L;
	boolean mobile = NetworkUtil.isMobileConnected(ctx);
	boolean wifi = NetworkUtil.isWifiConnected(ctx);
	final long MEM50M = 50*1024*1024;
	final long MEM300M = 300*1024*1024;
	//内存评分
	if(freeMem<MEM50M)freeMem = MEM50M;
	else if(freeMem>MEM300M)freeMem = MEM300M;
	int scoreMem = (int) (0.4*(freeMem/(1024*1024))-20);
	//延迟评分
	if(AccBlink.isLatencyValid(latency)){
		int scoreLatency = 0;
		if(mobile&&!wifi){
			if(latency<10)latency=10;
			if(latency>300)latency=300;
			// Mobile-only maps 10–300 ms onto 100–0, otherwise 10–200 ms; 100 ms on Wi-Fi gives
			// 1000/19, truncated to 52.
			scoreLatency = (int) (1.0f/29*(3000.0f-10.0f*latency));
		}else{
			if(latency<10)latency=10;
			if(latency>200)latency=200;
			scoreLatency = (int) (1.0f/19*(2000.0f-10.0f*latency));
		}
		score = signal/3.0f+scoreMem/3.0f+scoreLatency/3.0f;
	}else{
		score = (signal+scoreMem)/2.0f;
	}
	cr.score = (int) score;
	
	String eva = "";
	// The float score decides the verdict, so 85.5 gets the top verdict while cr.score is 85.
	if(!mobile&&!wifi){
		eva = "不能玩网络游戏";
		}
		else if(score<61)
		{
			eva = "玩游戏很卡的哦!";
		}
		else if((score>=61)&&(score<=85))
		{
			eva = "玩游戏有点卡!";
		}
		else
		{
			eva = "手机充满能量!";
		}
	cr.evaluation = eva;
	return cr;
	}
}
