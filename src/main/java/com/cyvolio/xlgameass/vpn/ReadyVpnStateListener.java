/*
 * One callback that passes a state code, a VpnConnectionStatus and a timeout.
 */
package com.cyvolio.xlgameass.vpn;

public interface ReadyVpnStateListener {

    void onProgress(int state, VpnService.VpnConnectionStatus progress, int timeout);
    
}
