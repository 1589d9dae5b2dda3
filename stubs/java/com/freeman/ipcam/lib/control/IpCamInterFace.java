// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): the main callback interface.
package com.freeman.ipcam.lib.control;

import java.util.ArrayList;

/**
 * Callbacks of IpCamManager. They arrive on the SDK's own background thread, never on the main
 * thread; callers hand them to a Handler.
 */
public interface IpCamInterFace {
    void onConnect(P2p_Action_Response p2p_action_response);

    void onCmdOut(P2p_Action_Response p2p_action_response);

    void onCmdIn(P2p_Action_Response p2p_action_response);

    void onVideo(P2p_Action_Response p2p_action_response);

    void onLanSearch(ArrayList<LanSearchData> arrayList);
}
