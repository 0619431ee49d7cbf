// Stand-in for the install4j installer host's API (no registry serves it): only what the
// install actions of com.elrorio.inet.mft.management.install call.
package com.install4j.api;

public class Util {

    public static void showErrorMessage(String message) {
        System.err.println(message);
    }
}
