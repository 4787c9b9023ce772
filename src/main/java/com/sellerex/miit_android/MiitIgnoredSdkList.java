/*
 * Holds three SDK name strings, added in order by its constructor.
 */
package com.sellerex.miit_android;

import java.util.ArrayList;

final class MiitIgnoredSdkList extends ArrayList<String> {
    MiitIgnoredSdkList() {
        add("Unbotify");
        add("Kakao");
        add("SentryCrashes");
    }
}
