package com.elbeto.sdk.union.api;

/**
 * 游戏传入的退出监听.
 */
public interface OnExitListener {
}
