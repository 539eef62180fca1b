/*
 * Manages one OpenVPN profile, named after the app_name string resource, through the library's
 * ProfileManager. Every method gets the profile from getVpnProfile, which creates it if it is
 * missing and reapplies fixed settings each time: no default route, the login type, CA and
 * TLS-auth material from JNIUtil, and pulled options. The setters change credentials, the server
 * or custom routes and save the profile. startVPN hands the profile's UUID to LaunchVPN, and
 * stopVPN opens DisconnectVPN. Credentials and server are set before startVPN, as
 * startDebugVpnTest does.
 */
package com.cyvolio.xlgameass.core.vpn;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvolio.xlgameass.AssApplication;
import com.cyvolio.xlgameass.R;
import com.cyvolio.xlgameass.utils.JNIUtil;
import com.cyvolio.xlgameass.utils.Log;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ProfileManager;

import java.util.ArrayList;
import java.util.List;

public class VpnHelp {
    private static final String TAG = "VpnHelp";

    private static String getVPNName() {
        String name = AssApplication.getInstance().getResources().getString(R.string.app_name);
        return name;
    }

    /**
     * debug测试
     */
    public static void startDebugVpnTest(Activity act) {
        // Credentials and server are saved first, so the profile that startVPN launches already
        // carries them.
        setNameAndPass("test_user", "PASSWORD_PLACEHOLDER");
        setServer("203.0.113.1", "443");
        startVPN(act);
    }

    /**
     * 启动vpn
     */
    public static void startVPN(Activity act) {
        // startVPN itself saves nothing, so the fixed settings that getVpnProfile reapplies reach
        // storage only through the methods that call saveProfile.
        final VpnProfile profile = getVpnProfile(getVPNName());
        Intent intent = new Intent(act, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);

        act.startActivity(intent);

        // Only the UUID is logged, so the profile's credentials and certificate paths stay out of
        // the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 配置中含有密码和证书，只输出标识
                Log.d(TAG, "vpn配置文件run([]) \n " + profile.getUUIDString());
            }
        }).start();
    }

    /**
     * 停止VPN
     */
    public static void stopVPN(Activity activity) {
        Intent intent = new Intent(activity, DisconnectVPN.class);
        activity.startActivity(intent);
    }

    /**
     * 对vpn设置用户名和密码
     */
    public static void setNameAndPass(String name, String pass) {
        // Also saves the settings that getVpnProfile reapplied, together with the new username and
        // password.
        VpnProfile profile = getVpnProfile(getVPNName());
        ProfileManager pm = ProfileManager.getInstance(AssApplication.getInstance());
        profile.mUsername = name;
        profile.mPassword = pass;
        pm.saveProfile(AssApplication.getInstance(), profile);
    }

    /**
     * 添加路由
     */
    public static void addRoute(String route, boolean clearOld) {
        if (TextUtils.isEmpty(route)) // 如果当前路径是空的，就不给添加了
            return;
        // The profile is saved once with the default route turned off before the route text is
        // changed, and saved again afterwards.
        VpnProfile profile = getVpnProfile(getVPNName());
        profile.mUseDefaultRoute = false;
        ProfileManager pm = ProfileManager.getInstance(AssApplication.getInstance());
        pm.saveProfile(AssApplication.getInstance(), profile);
        String history = profile.mCustomRoutes;
        if (clearOld) {
            // 清空以前的
            history = "";
        } else if (!TextUtils.isEmpty(history)) {
            // 拼接之前的
            history = history + "\n";
        }
        profile.mCustomRoutes = history + route;
        pm.saveProfile(AssApplication.getInstance(), profile);
    }
    
    
    public static void addRouteList(final List<String> list, final boolean clearOld) {
        List<String> tmplist= list;
        // A null list is treated as empty. With clearOld true, that clears every custom route.
        if (tmplist == null)
        	tmplist = new ArrayList<String>();

        VpnProfile profile = getVpnProfile(getVPNName());
        profile.mUseDefaultRoute = false;
        ProfileManager pm = ProfileManager.getInstance(AssApplication.getInstance());
        pm.saveProfile(AssApplication.getInstance(), profile);
        String history = profile.mCustomRoutes;
        if (clearOld) {
            // 清空以前的
            history = "";
        } else if (!TextUtils.isEmpty(history)) {
            // 拼接之前的
            history = history + "\n";
        }
        
        StringBuffer sb = new StringBuffer();
        // Joins the entries with newlines, with no trailing separator. For example, ["a","b"]
        // becomes "a\nb".
        for(int i = 0; i < tmplist.size(); i++) {
        	sb.append(tmplist.get(i));
        	if (i < tmplist.size() - 1){
        		sb.append("\n");
        	}
        }
        
        profile.mCustomRoutes = history + sb.toString();
        pm.saveProfile(AssApplication.getInstance(), profile);
    }

    /**
     * 设置代理服务器和端口号
     */
    public static void setServer(String ip, String port) {
        VpnProfile pro = getVpnProfile(getVPNName());
        if (pro != null) {

            // Replaces every existing connection with a single enabled UDP connection to the given
            // ip and port.
            Connection[] connections = new Connection[1];

            Connection newConnection = new Connection();
            connections[connections.length - 1] = newConnection;
            newConnection.mEnabled = true;
            newConnection.mServerName = ip;
            newConnection.mServerPort = port;
            newConnection.mUseUdp = true;
            pro.mConnections = connections;

            ProfileManager pm = ProfileManager.getInstance(AssApplication.getInstance());
            pm.saveProfile(AssApplication.getInstance(), pro);
        }
    }

    /**
     * 获得自定义的vpn配置信息
     */
    private static VpnProfile getVpnProfile(String name) {
        ProfileManager pm = ProfileManager.getInstance(AssApplication.getInstance());
        VpnProfile profile = pm.getProfileByName(name);
        // A newly created profile is added and the profile list is saved, so later lookups by the
        // same name find it.
        if (profile == null) {
            // 之前没有添加， 重新添加
            profile = new VpnProfile(name);
            pm.addProfile(profile);
            pm.saveProfileList(AssApplication.getInstance());

        }
        // Settings from here on are reassigned on every lookup, so values changed elsewhere are
        // overwritten the next time any VpnHelp method runs.
        profile.mUseDefaultRoute = false;

        // 配制为使用用户名密码登录
        profile.mAuthenticationType = 3;

        // 设置mCaFilename证书
        String ca = JNIUtil.GetCA();
        profile.mCaFilename = ca;
        profile.mUsePull = true;
        profile.mCheckRemoteCN = false;
        profile.mExpectTLSCert = false;
        // 设置mTLSAuthFilename , mUseTLSAuth
        profile.mUseTLSAuth = true;
        profile.mTLSAuthDirection = "1";

        String ta = JNIUtil.GetTA();
        profile.mTLSAuthFilename = ta;
        return profile;
    }

}
