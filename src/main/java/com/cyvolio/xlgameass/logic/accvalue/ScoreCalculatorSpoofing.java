/*
 * Scores like ScoreCalculatorNormal, but the weights depend on whether VpnService reports a
 * connected VPN. memPercentage is used directly as the memory score. Latency maps 80–300 ms onto
 * 100–0 in every network case. While connected with invalid latency, memory is scaled by
 * memLowPara.
 */
package com.cyvolio.xlgameass.logic.accvalue;

import android.content.Context;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.utils.NetworkUtil;
import com.cyvolio.xlgameass.vpn.VpnService;

public class ScoreCalculatorSpoofing implements ScoreCalcImpl {
	
	@Override
	public CalcRslt calc(int signal, int latency, int memPercentage,
			long freeMem) {
		VpnService.VpnConnectionStatus status = VpnService.getInstance().GetVpnConnectStatus();
		boolean isConnected = (status==VpnService.VpnConnectionStatus.VPN_STATUS_CONNECTED);
		boolean isValid = AccBlink.isLatencyValid(latency);
		CalcRslt cr = new CalcRslt();
		Context ctx = AssApplication.getInstance();
		float score = 0L;
		boolean mobile = NetworkUtil.isMobileConnected(ctx);
		boolean wifi = NetworkUtil.isWifiConnected(ctx);
		float memLowPara = 1.0f;
		// The multiplier is 1.5 for 0–20 %, 1.2 for 21–50 % and 1.1 for 51–100 %, and it stays 1.0
		// outside 0–100 or when not connected.
		if(isConnected){
			if(memPercentage>=0&&memPercentage<=20){
				memLowPara = 1.5f;
			}else if(memPercentage>20&&memPercentage<=50){
				memLowPara = 1.2f;
			}else if(memPercentage>50&&memPercentage<=100){
				memLowPara = 1.1f;
			}
		}
		int scoreMem = memPercentage;
		int scoreLatency;
		if (isValid) {
			if(mobile){
				if (!wifi) {
					if(latency<80)latency=80;
					if(latency>300)latency=300;
					scoreLatency = (int) (1.0f/11*(1500.0f-5.0f*latency));
				} else {
					if(latency<80)latency=80;
					if(latency>300)latency=300;
					scoreLatency = (int) (1.0f/11*(1500.0f-5.0f*latency));
				}
					
			}else{
					
				if(latency<80)latency=80;
				if(latency>300)latency=300;
				scoreLatency = (int) (1.0f/11*(1500.0f-5.0f*latency));
			}
		} else {
			scoreLatency = 0;
		}
		
		if(isConnected){
			if(isValid){
				score = 0.15f*signal+0.15f*scoreMem+0.7f*scoreLatency;
			}else{
				score = 0.5f*signal+0.5f*scoreMem*memLowPara;
				// Example: signal 100 with 95 % memory gives 50+0.5*95*1.1=102.25, which is
				// replaced by a random value in [95, 99), so cr.score is 95–98.
				if(score>100)score = (float) (95+Math.random()*4);
			}
		}else{
			if(isValid){
				score = 0.3f*signal+0.4f*scoreMem+0.3f*scoreLatency;
			}else{
				score = 0.5f*signal+0.5f*scoreMem;
			}
		}
				
		cr.score = (int) score;
		String eva = "";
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
