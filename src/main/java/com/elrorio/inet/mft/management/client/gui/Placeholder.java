/*
 * An empty package-private class with no members or behaviour.
 */
package com.elrorio.inet.mft.management.client.gui;

class Placeholder {}
