package com.rennero.ipcam.android.inteface;

public interface presetInterface {

    /**
     * Deletion carries both the list position and the preset_id. A long click carries only the
     * presetId.
     */
    void onPresetDeleteClicked(int position, int preset_id);

    public void onPresetLongClicked(int presetId);

}
