// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): what a callback of IpCamInterFace carries.
package com.freeman.ipcam.lib.control;

/**
 * Carried by every IpCamInterFace callback. onConnect fills ret_Connect (0 offline or
 * disconnected, 1 connecting, 2 connected, 3 refused); onCmdIn and onCmdOut fill ret_CmdIn.
 */
public class P2p_Action_Response {
    public String did;
    public int ret_Connect;
    public Ret_Cmd ret_CmdIn;

    public P2p_Action_Response(String did, int ret_Connect, Ret_Cmd ret_CmdIn) {
        this.did = did;
        this.ret_Connect = ret_Connect;
        this.ret_CmdIn = ret_CmdIn;
    }
}
