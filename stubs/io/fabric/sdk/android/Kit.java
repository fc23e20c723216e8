// Stand-in for Fabric's Kit base type (io.fabric.sdk.android:fabric, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
