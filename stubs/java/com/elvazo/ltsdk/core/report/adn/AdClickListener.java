// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the result of a click report.
package com.elvazo.ltsdk.core.report.adn;

public interface AdClickListener {

    /** true when the server answered "success". */
    void onResult(boolean success);
}
