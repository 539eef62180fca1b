/*
 * Callback through which a touch-handling view reads, changes, commits and stops a degree value.
 */
package com.cyvolio.xlgameass.ctrl;

public interface DegreeImpl
{
	/** 设置比例 */
	public void setDegree(int degree);
	
	public int getDegree();

	public void commitSet(float speedY);

	public void stopAnim();
}
