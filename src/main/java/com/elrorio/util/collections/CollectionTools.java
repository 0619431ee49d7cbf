package com.elrorio.util.collections;

public class CollectionTools {

    private CollectionTools() {
        // private constructor prevents instantiation
    }
}
