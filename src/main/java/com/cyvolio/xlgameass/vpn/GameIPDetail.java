/*
 * One collected socket address: IP, decimal port string, and protocol "tcp" or "udp".
 */
package com.cyvolio.xlgameass.vpn;

public class GameIPDetail {

    public String ip;
    public String port;
    public String type;
}
