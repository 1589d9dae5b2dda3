// Stand-in for Android-PickerView (com.contrarywind:Android-PickerView): called with the chosen indices when the picker's submit is pressed.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
