/*
 * Stand-in for the messaging library com.winupon.base.wpcf, which no registry serves.
 * Told by WpcfClient when its connection ends other than through close().
 */
package com.winupon.base.wpcf.listener;

public interface DisconnectedListener {

	void onDisconnected();
}
