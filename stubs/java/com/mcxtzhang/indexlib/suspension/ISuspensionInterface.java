// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar, not on Maven Central): an item that can carry a group title.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {

    /** Whether this item belongs to a group that shows a title. */
    boolean isShowSuspension();

    /** The group title, e.g. "A" or "#". */
    String getSuspensionTag();
}
