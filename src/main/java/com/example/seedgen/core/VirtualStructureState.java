/*
 * Declares one hook through which an implementing structure state is marked virtual.
 */
package com.example.seedgen.core;

public interface VirtualStructureState {
    void seedgen$markVirtual();
}
