/** Stand-in for Fabric's kit base class: a named component Fabric.with starts. */
package io.fabric.sdk.android;

public abstract class Kit {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
