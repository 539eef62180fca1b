/*
 * Stand-in for the download engine's libraries xl_stat, vip_channel and xl_thunder_sdk, which
 * XLLoader loads: they are empty, since the engine's stand-in lives in xl_thunder_iface.c.
 */
