// Stand-in for the install4j installer host's API (no registry serves it): thrown when the
// user cancels the installation.
package com.install4j.api.context;

public class UserCanceledException extends Exception {
}
