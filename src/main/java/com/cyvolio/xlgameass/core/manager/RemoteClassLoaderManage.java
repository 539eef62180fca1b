package com.cyvolio.xlgameass.core.manager;

/**
 * 远程类加载管理器
 *
 */
public class RemoteClassLoaderManage {
}
