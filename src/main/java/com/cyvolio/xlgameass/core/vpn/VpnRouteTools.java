/*
 * Turns a string of CIDR routes, separated by spaces, tabs or newlines, into routes for a VPN
 * connection that is already running. Each helper looks up the active OpenVpnManagementThread
 * whose profile UUID matches the given profile, converts each prefix length into a dotted mask,
 * and applies the route. addRoutesCMD sends each route as a NEED-OK ROUTE command on that
 * management thread. addRoutesActual adds the routes directly to the OpenVPNService and then
 * reopens the tun interface.
 */
package com.cyvolio.xlgameass.core.vpn;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVpnManagementThread;

import java.util.Locale;
import java.util.Vector;

class VpnRouteTools {
    private final static String TAG = "AddRouteCMD";

    /**
     * A null profile is ignored. Otherwise the routes go through the management-command path.
     */
    public static void addRoutesCidr(VpnProfile profile, String first) {
        if (profile != null) {
            addRoutesCMD(profile, first);
        }
    }

    public static void stopVpn() {
    }

    private static void addRoutesCMD(VpnProfile profile, String first) {
        try{
            Vector<OpenVpnManagementThread> list = OpenVpnManagementThread.getActiveVpnThreads();
            for (OpenVpnManagementThread openVpnManagementThread : list) {
                // Only threads running this profile, matched by UUID string, receive the routes.
                // If no VPN for it is active, nothing happens.
                if (openVpnManagementThread.getVpnProfile().getUUIDString()
                        .equals(profile.getUUIDString())) {
                    String vpnNetmask = "255.255.255.255";
                    // Consecutive separators produce empty pieces. These have no "/" and are
                    // skipped by the length check below.
                    String[] route = first.split("[\n \t]");
                    for (String rou : route) {
                        String[] routes = rou.split("/");
                        if (routes != null && routes.length == 2) {
                            String vpnRoute = routes[0];
                            String vpnNetworkMask = routes[1];
                            int netMask = 32;
                            try {
                                netMask = Integer.parseInt(vpnNetworkMask);
                            } catch (NumberFormatException nme) {
                            }
                            if (netMask < 0 || netMask > 32) {
                                netMask = 31;
                            }
                            long intMask = (long) 0xffffffffL << (32 - netMask);

                            intMask = intMask & 0xffffffffL;

                            vpnNetworkMask = String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                                    (intMask & 0xff000000L) >> 24, (intMask & 0x00ff0000L) >> 16,
                                    (intMask & 0x0000ff00L) >> 8, (intMask & 0x000000ffL));

                            String args = vpnRoute + " " + vpnNetworkMask + " " + vpnNetmask;
                            String command = ">NEED-OK:'ROUTE':" + args + "\n";
                            openVpnManagementThread.managmentCommand(command);
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       
    }

    private static void addRoutesActual(VpnProfile profile, String first) {
        try{
            Vector<OpenVpnManagementThread> list = OpenVpnManagementThread.getActiveVpnThreads();
            for (OpenVpnManagementThread openVpnManagementThread : list) {
                if (openVpnManagementThread.getVpnProfile().getUUIDString()
                        .equals(profile.getUUIDString())) {
                    // Uses the same parsing and mask conversion as addRoutesCMD, but adds each
                    // route to the service with the "tun" device.
                    OpenVPNService service = openVpnManagementThread.getOpenVPNService();
                    String[] route = first.split("[\n \t]");
                    for (String rou : route) {
                        String[] routes = rou.split("/");
                        if (routes != null && routes.length == 2) {
                            String vpnRoute = routes[0];
                            String vpnNetworkMask = routes[1];
                            int netMask = 32;
                            try {
                                netMask = Integer.parseInt(vpnNetworkMask);
                            } catch (NumberFormatException nme) {
                            }
                            if (netMask < 0 || netMask > 32) {
                                netMask = 31;
                            }
                            long intMask = (long) 0xffffffffL << (32 - netMask);

                            intMask = intMask & 0xffffffffL;

                            vpnNetworkMask = String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                                    (intMask & 0xff000000L) >> 24, (intMask & 0x00ff0000L) >> 16,
                                    (intMask & 0x0000ff00L) >> 8, (intMask & 0x000000ffL));

                            service.addRoute(vpnRoute, vpnNetworkMask, null, "tun");
                        }
                    }
                    // The tun interface is reopened once per matching thread, after all of that
                    // thread's routes have been added.
                    service.openTun();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
