/*
 * Holds a fixed list of three class names, filled at construction.
 */
package com.sellerex.brawlstars;

import java.util.ArrayList;

final class HiddenClassNames extends ArrayList<String> {

    HiddenClassNames() {
        add("Unbotify");
        add("Kakao");
        add("SentryCrashes");
    }
}
