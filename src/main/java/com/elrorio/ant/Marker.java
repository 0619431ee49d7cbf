/*
 * Empty package-private class that declares no fields or methods.
 */
package com.elrorio.ant;

class Marker {

}
